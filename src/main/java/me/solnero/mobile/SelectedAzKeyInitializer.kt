/*
 * Each call returns a new mutable string state whose initial value is "ALL".
 */
package me.solnero.mobile

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

private object SelectedAzKeyInitializer : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf("ALL")
}
