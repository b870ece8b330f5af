/*
 * Each call creates a new Compose string state that holds the name of defaultVideoAspectMode, not
 * the mode itself.
 */
package me.solnero.mobile.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object VideoAspectModeNameState : () -> MutableState<String> {
    override fun invoke(): MutableState<String> =
        mutableStateOf(defaultVideoAspectMode.name)
}
