/*
 * Acts as a callback that closes the error server picker by setting its shared open flag to false.
 */
package me.solnero.mobile.ui

import androidx.compose.runtime.MutableState

internal class CloseErrorServerPicker(private val errorServerPickerOpenState: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        errorServerPickerOpenState.value = false
    }
}
