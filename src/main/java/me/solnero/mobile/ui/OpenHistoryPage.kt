/*
 * Turns a page-opening callback into a no-argument action that always passes one fixed path.
 */
package me.solnero.mobile.ui

private class OpenHistoryPage(
    private val onOpenPage: (String) -> Unit,
) : () -> Unit {
    override fun invoke() {
        onOpenPage("/lich-su")
    }
}
