package me.solnero.mobile.ui

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

/**
 * Neither entry takes a receiver, hence Function2, and each key must stay equal to the
 * traceEventStart key inside its body.
 */
internal object ComposableSingletonsSearchScreenKt {
    internal val lambda_1: Function2<Composer, Int, Unit> =
        composableLambdaInstance(
            -496002768,
            false,
            ComposableSingletonsSearchScreenKt1,
        ) as Function2<Composer, Int, Unit>

    internal val lambda_2: Function2<Composer, Int, Unit> =
        composableLambdaInstance(
            1212892491,
            false,
            ComposableSingletonsSearchScreenKt2,
        ) as Function2<Composer, Int, Unit>
}
