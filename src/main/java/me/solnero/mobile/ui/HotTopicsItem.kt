/*
 * Shows the payload's topics as one lazy-list item and passes onOpenTopic to the topics section
 * for topic taps.
 */
package me.solnero.mobile.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import me.solnero.mobile.data.HomePayload

internal class HotTopicsItem(
    private val payload: HomePayload,
    private val onOpenTopic: (String) -> Unit
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        HotTopicsSection(payload.topics, onOpenTopic)
    }
}
