/*
 * Each call creates a new nullable Int state that starts as null.
 */
package me.solnero.mobile.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object SelectedReactionState : () -> MutableState<Int?> {
    override fun invoke(): MutableState<Int?> = mutableStateOf<Int?>(null)
}
