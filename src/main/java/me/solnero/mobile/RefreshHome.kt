/*
 * Asks the home view model to refresh when invoked.
 */
package me.solnero.mobile

class RefreshHome(
    private val homeViewModel: HomeViewModel,
) : () -> Unit {
    override fun invoke() {
        homeViewModel.refresh()
    }
}
