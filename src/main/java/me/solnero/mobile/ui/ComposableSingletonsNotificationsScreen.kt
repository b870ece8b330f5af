package me.solnero.mobile.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

/**
 * Both entries take a LazyItemScope receiver, hence Function3, and each key matches the
 * traceEventStart key in its body.
 */
internal object ComposableSingletonsNotificationsScreenKt {
    internal val lambda_1: Function3<LazyItemScope, Composer, Int, Unit> =
        composableLambdaInstance(245454488, false, ComposableSingletonsNotificationsScreenKt1) as Function3<LazyItemScope, Composer, Int, Unit>

    internal val lambda_2: Function3<LazyItemScope, Composer, Int, Unit> =
        composableLambdaInstance(1538705473, false, ComposableSingletonsNotificationsScreenKt2) as Function3<LazyItemScope, Composer, Int, Unit>
}
