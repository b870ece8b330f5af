/*
 * Binds one subtitle mode to the selection callback, so invoking passes that mode.
 */
package me.solnero.mobile.ui

internal class MobileSubtitleSelectAction(
    private val onSelectMode: (MobileSubtitleMode) -> Unit,
    private val targetMode: MobileSubtitleMode
) : () -> Unit {
    override fun invoke() {
        onSelectMode(targetMode)
    }
}
