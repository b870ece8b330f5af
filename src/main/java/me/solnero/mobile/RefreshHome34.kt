/*
 * Exposes homeViewModel.refresh as a no-argument callback, delegating each call directly.
 */
package me.solnero.mobile

private class RefreshHome34(private val homeViewModel: HomeViewModel) : () -> Unit {
    override fun invoke() = homeViewModel.refresh()
}
