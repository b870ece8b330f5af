/*
 * Click callback that reports this row's fixed index to onSelectServer.
 */
package me.solnero.mobile.ui

internal class SelectServerAction(
    private val onSelectServer: (Int) -> Unit,
    private val index: Int,
) : () -> Unit {
    override fun invoke() {
        onSelectServer(index)
    }
}
