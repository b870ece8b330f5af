/*
 * A zero-argument callback that passes its fixed index to onSelect when invoked.
 */
package me.solnero.mobile.ui

internal data class ReactionSelectAction(
    private val onSelect: (Int) -> Unit,
    private val index: Int,
) : () -> Unit {
    override fun invoke() {
        onSelect(index)
    }
}
