package me.solnero.mobile.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance

internal object ComposableSingletonsSettingsScreenKt {
    internal val lambda_1: @Composable LazyItemScope.() -> Unit
    internal val lambda_2: @Composable () -> Unit
    internal val lambda_3: @Composable () -> Unit

    /**
     * Each instance is built once, when the object first loads, and is shared by every caller.
     * Each key must differ from the others in this object.
     */
    init {
        val lambda1Wrapper = ComposableSingletonsSettingsScreenKt1
        // This cast adds a LazyItemScope receiver, so it must match the receiver the block takes.
        // The other two lambdas take none.
        lambda_1 = composableLambdaInstance(
            key = -1823910621,
            tracked = false,
            block = lambda1Wrapper
        ) as @Composable LazyItemScope.() -> Unit
        lambda_2 = composableLambdaInstance(
            key = 1337783468,
            tracked = false,
            block = ComposableSingletonsSettingsScreenKt2
        ) as @Composable () -> Unit
        lambda_3 = composableLambdaInstance(
            key = -357889241,
            tracked = false,
            block = ComposableSingletonsSettingsScreenKt3
        ) as @Composable () -> Unit
    }
}
