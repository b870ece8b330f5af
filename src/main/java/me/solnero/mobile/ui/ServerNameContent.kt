/*
 * Shows a server's display name on a single line, cut off with an ellipsis when it is too long.
 * The name is gold when its row index equals the active server index and white otherwise.
 */
package me.solnero.mobile.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import me.solnero.mobile.data.MovieServer

internal class ServerNameContent(
    private val server: MovieServer,
    private val index: Int,
    private val activeServerIndex: Int,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(
            server.displayName,
            color = if (index == activeServerIndex) WatchGold else Color.White,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}
