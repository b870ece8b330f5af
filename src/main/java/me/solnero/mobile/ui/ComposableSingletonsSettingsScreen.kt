/*
 * Holds three composable lambdas for the settings screen. Each is built once, when the object is
 * first accessed, and is then reused instead of being recreated. Each wraps a block declared
 * elsewhere under its own fixed key.
 */
package me.solnero.mobile.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance

internal object ComposableSingletonsSettingsScreen {
    internal val gestureGuideItem: @Composable LazyItemScope.() -> Unit
    internal val backIcon: @Composable () -> Unit
    internal val chevronIcon: @Composable () -> Unit

    init {
        // The casts give callers plain function types. gestureGuideItem keeps a LazyItemScope
        // receiver, so it can be passed directly as lazy list item content.
        gestureGuideItem = composableLambdaInstance(
            key = -1823910621,
            tracked = false,
            block = SettingsGestureGuideItem
        ) as @Composable LazyItemScope.() -> Unit
        backIcon = composableLambdaInstance(
            key = 1337783468,
            tracked = false,
            block = SettingsBackIcon
        ) as @Composable () -> Unit
        chevronIcon = composableLambdaInstance(
            key = -357889241,
            tracked = false,
            block = SettingsChevronIcon
        ) as @Composable () -> Unit
    }
}
