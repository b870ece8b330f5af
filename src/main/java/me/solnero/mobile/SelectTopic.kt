/*
 * Stores the chosen topic slug, then switches the shared current screen to "topic-list".
 */
package me.solnero.mobile

import androidx.compose.runtime.MutableState

class SelectTopic(
    private val selectedTopicSlug: MutableState<String>,
    private val currentScreen: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(slug: String) {
        selectedTopicSlug.value = slug
        currentScreen.value = "topic-list"
    }
}
