/*
 * Wraps two fixed lazy-list item bodies once each through composableLambdaInstance, untracked, so
 * every use shares one instance.
 */
package me.solnero.mobile.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

internal object ComposableSingletonsNotificationsScreen {
    internal val loadingItem: Function3<LazyItemScope, Composer, Int, Unit> =
        composableLambdaInstance(245454488, false, NotificationsLoadingItem) as Function3<LazyItemScope, Composer, Int, Unit>

    /**
     * Key 1538705473 matches the trace key in NotificationsEmptyItem; the cast restores the
     * item-scope receiver type.
     */
    internal val emptyItem: Function3<LazyItemScope, Composer, Int, Unit> =
        composableLambdaInstance(1538705473, false, NotificationsEmptyItem) as Function3<LazyItemScope, Composer, Int, Unit>
}
