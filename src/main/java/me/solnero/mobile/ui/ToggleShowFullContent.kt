/*
 * Handler that flips showFullContent on each call, which the hero reads as its expanded flag.
 */
package me.solnero.mobile.ui

import androidx.compose.runtime.MutableState

internal class ToggleShowFullContent(
    private val showFullContent: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showFullContent.value = !showFullContent.value
    }
}
