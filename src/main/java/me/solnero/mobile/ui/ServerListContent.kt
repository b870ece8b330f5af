/*
 * Adds one full-width text button per server to a lazy list. Tapping a button passes that row's
 * index and all the shared episode, server and menu states to selectServer. The label is gold for
 * the server at safeServerIndex and white for every other server.
 */
package me.solnero.mobile.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import me.solnero.mobile.data.MovieEpisode
import me.solnero.mobile.data.MovieServer

internal fun LazyListScope.ServerListContent(
    servers: List<MovieServer>,
    activeEpisode: MovieEpisode?,
    activeEpisodeSlugState: MutableState<String?>,
    logicalEpisodeSlugState: MutableState<String?>,
    activeServerIndexState: MutableState<Int>,
    serverMenuOpenState: MutableState<Boolean>,
    errorServerPickerOpenState: MutableState<Boolean>,
    safeServerIndex: Int,
) {
    // With a null key, rows are identified by their position, and every row has the same null
    // content type.
    items(
        count = servers.size,
        key = null,
        contentType = { null },
    ) { index ->
        val server = servers[index]
        // Each row's click handler captures that row's own index, so selectServer is told which
        // server was tapped.
        TextButton(
            onClick = {
                selectServer(
                    servers = servers,
                    activeEpisode = activeEpisode,
                    activeEpisodeSlug = activeEpisodeSlugState,
                    logicalEpisodeSlug = logicalEpisodeSlugState,
                    activeServerIndex = activeServerIndexState,
                    serverMenuOpen = serverMenuOpenState,
                    errorServerPickerOpen = errorServerPickerOpenState,
                    index = index,
                )
            },
            modifier = Modifier.fillMaxWidth(),
        ) {
            // The highlight follows the safeServerIndex parameter, not activeServerIndexState. For
            // example, with three servers and safeServerIndex 1, only the second button is gold.
            Text(
                text = server.displayName,
                color = if (index == safeServerIndex) WatchGold else Color.White,
            )
        }
    }
}
