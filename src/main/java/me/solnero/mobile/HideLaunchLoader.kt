/*
 * Hides the launch loader by setting its shared visibility flag to false.
 */
package me.solnero.mobile

import androidx.compose.runtime.MutableState

class HideLaunchLoader(
    private val launchLoaderVisible: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        launchLoaderVisible.value = false
    }
}
