/*
 * Passes a dismiss action to the update view model when invoked.
 */
package me.solnero.mobile

class DismissUpdate(
    private val viewModel: AppUpdateViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.dismissUpdate()
    }
}
