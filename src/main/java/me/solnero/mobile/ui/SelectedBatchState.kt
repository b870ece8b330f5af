/*
 * Factory that creates a fresh batch-selection state starting at index zero.
 */
package me.solnero.mobile.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

private object SelectedBatchState : () -> MutableState<Int> {
    override fun invoke(): MutableState<Int> = mutableStateOf(0)
}
