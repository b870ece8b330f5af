/*
 * Each call creates a new Compose state holding a subtitle mode, which starts at DUAL.
 */
package me.solnero.mobile.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object PreferredSubtitleModeState : () -> MutableState<MobileSubtitleMode> {
    override fun invoke(): MutableState<MobileSubtitleMode> =
        mutableStateOf(MobileSubtitleMode.DUAL)
}
