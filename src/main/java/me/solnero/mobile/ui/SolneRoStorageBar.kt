/*
 * Draws the used part of a storage bar as a 7dp yellow strip inside a box with constraints.
 */
package me.solnero.mobile.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

private class SolneRoStorageBar(private val info: DownloadStorageInfo) {
    @Composable
    fun BoxWithConstraintsScope.invoke() {
        Box(
            Modifier
                .width(maxWidth * info.usedFraction)
                .height(7.dp)
                .background(DownloadsYellow),
        )
    }
}
