/*
 * Each call creates a new Boolean state that starts as false.
 */
package me.solnero.mobile.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

private object FavoriteState : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> = mutableStateOf(false)
}
