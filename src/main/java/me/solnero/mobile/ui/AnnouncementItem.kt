/*
 * Shows the payload's announcement text in a banner when invoked as one item of a lazy list.
 */
package me.solnero.mobile.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import me.solnero.mobile.data.HomePayload

internal class AnnouncementItem(
    private val payload: HomePayload
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        AnnouncementBanner(payload.settings.announcementText)
    }
}
