/*
 * Stores the chosen topic slug in selectedTopicSlug, then switches currentScreen to "topic-list",
 * both shared Compose state.
 */
package me.solnero.mobile

import androidx.compose.runtime.MutableState

private class SelectTopic35(
    private val selectedTopicSlug: MutableState<String>,
    private val currentScreen: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(slug: String) {
        selectedTopicSlug.value = slug
        currentScreen.value = "topic-list"
    }
}
