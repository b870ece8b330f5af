/*
 * Exposes the view model's refresh method as a no-argument callback.
 */
package me.solnero.mobile.ui

import me.solnero.mobile.AzMoviesViewModel

private fun azMoviesRefreshAction(viewModel: AzMoviesViewModel): () -> Unit {
    return viewModel::refresh
}
