/*
 * Wraps the search back and close icons once each through composableLambdaInstance, untracked, so
 * every reference gets one object.
 */
package me.solnero.mobile.ui

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

internal object ComposableSingletonsSearchScreen {
    internal val backIcon: Function2<Composer, Int, Unit> =
        composableLambdaInstance(
            -496002768,
            false,
            SearchBackIcon,
        ) as Function2<Composer, Int, Unit>

    /**
     * Key 1212892491 repeats SearchCloseIcon's trace key, as -496002768 does for SearchBackIcon.
     */
    internal val closeIcon: Function2<Composer, Int, Unit> =
        composableLambdaInstance(
            1212892491,
            false,
            SearchCloseIcon,
        ) as Function2<Composer, Int, Unit>
}
