/*
 * Binds one aspect option to the selection callback, so invoking passes that option.
 */
package me.solnero.mobile.ui

internal class MobileAspectRatioSelectAction(
    private val onSelectMode: (VideoAspectMode) -> Unit,
    private val option: VideoAspectMode
) : () -> Unit {
    override fun invoke() {
        onSelectMode(option)
    }
}
