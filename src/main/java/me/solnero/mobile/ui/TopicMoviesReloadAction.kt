/*
 * Binds a view model and topic slug into a no-argument callback that reloads that topic with the
 * flag set to true.
 */
package me.solnero.mobile.ui

import me.solnero.mobile.TopicMoviesViewModel

internal class TopicMoviesReloadAction(private val viewModel: TopicMoviesViewModel, private val topicSlug: String) :
    () -> Unit {
    override fun invoke() = viewModel.load(topicSlug, true)
}
