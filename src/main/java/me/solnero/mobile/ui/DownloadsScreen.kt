/*
 * Shows the app's downloaded video files in a screen with a storage summary card and a delete
 * button on each row. The download folder is resolved once. A storage snapshot, holding capacity,
 * free space and the file list, is rebuilt only when `refreshToken` changes. The refresh button
 * and each delete both bump that token, so the card and the list re-read the disk together. Below
 * the header and the summary, the screen shows either a placeholder when no files are found or a
 * lazy list of rows.
 */
package me.solnero.mobile.ui

import android.os.Environment
import android.os.StatFs
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.DownloadDone
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Storage
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.io.File
import java.util.Locale
import me.solnero.mobile.ui.theme.background

/**
 * Screen palette; the entry that aliases the theme background keeps this screen in step with the
 * rest of the app, and the `internal` colors can be reused by other files in this module.
 */
private val DownloadsBackground = background
private val DownloadsPanel = Color(0xFF222334)
private val DownloadsPanelBorder = Color(0xFF383A50)
internal val DownloadsMuted = Color(0xFF858697)
private val DownloadsSoft = Color(0xFFB9BAC7)
internal val DownloadsYellow = Color(0xFFD2AC18)
internal val DownloadsTeal = Color(0xFF00CFA5)
@Composable
fun SolneRoDownloadsScreen(onBack: () -> Unit) {
    // System back goes to the same `onBack` callback as the header arrow.
    BackHandler(onBack = onBack)
    val context = LocalContext.current
    // Bumped to recompute the storage info after a refresh or a delete.
    var refreshToken by remember { mutableIntStateOf(0) }
    // `getExternalFilesDir` returns null when shared storage is unavailable, so the code falls
    // back to a `downloads` folder inside internal `filesDir`. With no keys, `remember` picks the
    // folder once and keeps it for as long as the screen stays composed.
    val directory = remember { context.getExternalFilesDir(Environment.DIRECTORY_MOVIES) ?: File(context.filesDir, "downloads") }
    // Runs during composition and again whenever the token changes. `mkdirs` makes sure the folder
    // exists before `StatFs` reads it; its false result for an existing folder is ignored.
    // `walkTopDown` also descends into subfolders. Files whose names end in `.part` are left out
    // of the list.
    val storage = remember(refreshToken, directory) {
        directory.mkdirs()
        val stats = StatFs(directory.absolutePath)
        DownloadStorageInfo(
            totalBytes = stats.totalBytes,
            freeBytes = stats.availableBytes,
            downloadedFiles = directory.walkTopDown()
                .filter { it.isFile }
                .filter { !it.name.endsWith(".part") }
                .toList(),
        )
    }
    // The status-bar inset pads the whole column, while the navigation-bar inset is added only at
    // the bottom of the content, so the last row can scroll clear of the system bar.
    val top = WindowInsets.statusBars.asPaddingValues().calculateTopPadding()
    val bottom = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()
    Column(
        modifier = Modifier.fillMaxSize().background(DownloadsBackground).padding(top = top),
    ) {
        DownloadsHeader(onBack)
        StorageOverview(storage, onRefresh = { refreshToken++ })
        // With nothing to show, the placeholder takes the same leftover height and bottom
        // clearance the list would have used.
        if (storage.downloadedFiles.isEmpty()) {
            EmptyDownloads(
                modifier = Modifier.weight(1f).fillMaxWidth()
                    .padding(bottom = bottom + bottomNavigationContentPadding),
            )
        } else {
            // `weight(1f)` gives the list all the height left under the header and the storage
            // card.
            LazyColumn(
                modifier = Modifier.weight(1f),
                contentPadding = PaddingValues(start = 20.dp, top = 22.dp, end = 20.dp, bottom = bottom + bottomNavigationContentPadding),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // Keying rows on the absolute path keeps each row's identity stable when the
                // snapshot is rebuilt after a delete.
                items(storage.downloadedFiles, key = { it.absolutePath }) { file ->
                    DownloadedFileRow(file) {
                        // The result of `delete` is not checked, and the token is bumped either
                        // way; if the deletion failed, the rebuilt snapshot lists the file again.
                        file.delete()
                        refreshToken++
                    }
                }
            }
        }
    }
}
@Composable
private fun DownloadsHeader(onBack: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().height(64.dp).padding(horizontal = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The Vietnamese string is the icon's accessibility description.
        IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Quay lại", tint = Color.White) }
        Spacer(Modifier.width(22.dp))
        Text("Tải xuống", color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
    }
}
@Composable
private fun StorageOverview(storage: DownloadStorageInfo, onRefresh: () -> Unit) {
    Surface(
        modifier = Modifier.fillMaxWidth().padding(start = 11.dp, top = 18.dp, end = 11.dp),
        shape = RoundedCornerShape(16.dp),
        color = DownloadsPanel,
        border = BorderStroke(1.dp, DownloadsPanelBorder),
    ) {
        Column(modifier = Modifier.padding(horizontal = 22.dp, vertical = 20.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Default.Storage, null, tint = DownloadsYellow, modifier = Modifier.size(24.dp))
                Spacer(Modifier.width(13.dp))
                Text("Bộ nhớ", color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                Spacer(Modifier.weight(1f))
                IconButton(onClick = onRefresh, modifier = Modifier.size(34.dp)) {
                    Icon(Icons.Default.Refresh, "Làm mới", tint = DownloadsYellow, modifier = Modifier.size(22.dp))
                }
            }
            Spacer(Modifier.height(18.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.Top) {
                StorageStatCard("Đã tải", formatBytes(storage.downloadedBytes), { Icon(Icons.Default.Storage, null, tint = DownloadsYellow, modifier = Modifier.size(20.dp)) }, Color(0xFF353031), DownloadsYellow, Modifier.weight(1f))
                StorageStatCard("Còn trống", formatBytes(storage.freeBytes), { Icon(Icons.Default.Folder, null, tint = DownloadsTeal, modifier = Modifier.size(20.dp)) }, Color(0xFF183B43), DownloadsTeal, Modifier.weight(1f))
            }
            Spacer(Modifier.height(16.dp))
            // `BoxWithConstraints` exposes `maxWidth` so the filled part can be sized as a share
            // of the track. For example, 3 GB downloaded on a 60 GB volume gives a fraction of
            // 0.05, so the yellow bar covers 5% of the width.
            BoxWithConstraints(modifier = Modifier.fillMaxWidth().height(7.dp).clip(RoundedCornerShape(50)).background(Color(0xFF102047))) {
                // Share of the total storage taken by downloads.
                val fraction = if (storage.totalBytes > 0) {
                    (storage.downloadedBytes.toFloat() / storage.totalBytes).coerceIn(0f, 1f)
                } else {
                    // A zero or negative total would make the division meaningless, so the bar
                    // stays empty.
                    0f
                }
                Box(Modifier.fillMaxHeight().width(maxWidth * fraction).background(DownloadsYellow))
            }
            Spacer(Modifier.height(8.dp))
            // Total capacity comes from `StatFs` for the volume holding the download folder, not
            // for the whole device.
            Text("Tổng: ${formatBytes(storage.totalBytes)}", color = DownloadsMuted, fontSize = 12.sp)
        }
    }
}
@Composable
private fun StorageStatCard(label: String, value: String, icon: @Composable () -> Unit, background: Color, accent: Color, modifier: Modifier = Modifier) {
    // Clipping comes before the background so the fill follows the rounded corners. The border
    // uses the accent color at 22% opacity, so the label color and the outline match.
    Row(
        modifier = modifier.height(68.dp).clip(RoundedCornerShape(9.dp)).background(background).border(1.dp, accent.copy(alpha = 0.22f), RoundedCornerShape(9.dp)).padding(horizontal = 15.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        icon()
        Spacer(Modifier.width(10.dp))
        Column {
            Text(label, color = accent, fontSize = 12.sp)
            Spacer(Modifier.height(2.dp))
            Text(value, color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold)
        }
    }
}
@Composable
private fun EmptyDownloads(modifier: Modifier = Modifier) {
    // This 88 dp top padding is added on top of whatever padding the caller's modifier already
    // carries.
    Column(
        modifier = modifier.padding(top = 88.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(Icons.Default.Download, null, tint = Color(0xFF7B8090), modifier = Modifier.size(60.dp))
        Spacer(Modifier.height(24.dp))
        Text("Chưa có video tải xuống", color = DownloadsSoft, fontSize = 16.sp)
        Spacer(Modifier.height(12.dp))
        Text("Nhấn nút tải trong trình phát video", color = DownloadsMuted, fontSize = 13.sp)
    }
}
@Composable
internal fun DownloadedFileRow(file: File, onDelete: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(13.dp)).background(DownloadsPanel).border(1.dp, DownloadsPanelBorder, RoundedCornerShape(13.dp)).padding(start = 16.dp, top = 13.dp, end = 8.dp, bottom = 13.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(Icons.Default.DownloadDone, null, tint = DownloadsYellow, modifier = Modifier.size(28.dp))
        Column(modifier = Modifier.weight(1f).padding(horizontal = 13.dp)) {
            // Long names are cut to one line with an ellipsis, and the extension is hidden.
            Text(file.nameWithoutExtension, color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // The size is read from disk with `length()` each time the row recomposes, not taken
            // from the snapshot.
            Text(formatBytes(file.length()), color = DownloadsMuted, fontSize = 12.sp)
        }
        IconButton(onClick = onDelete) { Icon(Icons.Default.Delete, "Xóa", tint = DownloadsMuted, modifier = Modifier.size(20.dp)) }
    }
}
/**
 * Uses decimal units (powers of 1000), with `Locale.US` forcing a dot as the decimal separator.
 * For example, 999 gives "999 B", 1,500,000 gives "1.5 MB", and 2,345,678,901 gives "2.35 GB".
 * Negative values fall through to the byte branch.
 */
private fun formatBytes(bytes: Long): String = when {
    bytes >= 1_000_000_000L -> String.format(Locale.US, "%.2f GB", bytes / 1_000_000_000.0)
    bytes >= 1_000_000L -> String.format(Locale.US, "%.1f MB", bytes / 1_000_000.0)
    bytes >= 1_000L -> String.format(Locale.US, "%.1f KB", bytes / 1_000.0)
    else -> "$bytes B"
}
