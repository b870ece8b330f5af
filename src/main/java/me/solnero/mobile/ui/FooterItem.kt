/*
 * Renders the site footer from the payload's settings as one lazy-list item, with footer links
 * routed to onOpenPage.
 */
package me.solnero.mobile.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import me.solnero.mobile.data.HomePayload

internal class FooterItem(
    private val payload: HomePayload,
    private val onOpenPage: (String) -> Unit
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        SolneRoFooter(payload.settings, onOpenPage)
        // The fixed 118 dp gap below the footer lengthens the scrollable end of the list.
        Spacer(Modifier.height(118.dp))
    }
}
