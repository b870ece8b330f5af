package me.solnero.mobile.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.History
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import me.solnero.mobile.data.WatchHistoryItem
import me.solnero.mobile.ui.theme.background
import me.solnero.mobile.ui.theme.primary
import me.solnero.mobile.ui.theme.textMuted
import me.solnero.mobile.ui.theme.textSoft

/** The movies watched, newest first, each with its episode and progress; a tap opens the movie. */
@Composable
fun SolneRoHistoryScreen(
    watchHistory: List<WatchHistoryItem>,
    onBack: () -> Unit,
    onOpenMovie: (String) -> Unit,
    onDeleteHistory: (WatchHistoryItem) -> Unit,
) {
    BackHandler(onBack = onBack)
    val items = watchHistory.sortedByDescending { it.watchedAt }
    val top = WindowInsets.statusBars.asPaddingValues().calculateTopPadding()
    val bottom = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()
    Column(Modifier.fillMaxSize().background(background).padding(top = top)) {
        Row(Modifier.fillMaxWidth().height(60.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack, content = ComposableSingletonsHistoryScreen.backIcon)
            Text("Lịch sử xem", color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        }
        if (items.isEmpty()) {
            AccountEmptyState("Chưa có lịch sử xem", "Phim bạn xem sẽ được lưu tại đây.", Icons.Outlined.History)
            return@Column
        }
        LazyColumn(
            contentPadding = PaddingValues(start = 14.dp, end = 14.dp, top = 6.dp, bottom = bottom + bottomNavigationContentPadding),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            items(items, key = { it.slug }) { item ->
                Row(
                    Modifier.fillMaxWidth().clickable { onOpenMovie(item.slug) },
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    AsyncImage(
                        model = runtimeMediaUrl(item.posterUrl),
                        contentDescription = null,
                        modifier = Modifier.width(64.dp).aspectRatio(2f / 3f).clip(RoundedCornerShape(8.dp)).background(DetailPanel),
                        contentScale = ContentScale.Crop,
                    )
                    Column(Modifier.weight(1f).padding(start = 12.dp)) {
                        Text(item.name, color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold, maxLines = 2, overflow = TextOverflow.Ellipsis)
                        Text(listOfNotNull(item.episode, item.serverName).joinToString(" · "), color = textSoft, fontSize = 12.sp)
                        if (item.totalSeconds > 0) {
                            LinearProgressIndicator(
                                progress = { (item.watchedSeconds.toFloat() / item.totalSeconds).coerceIn(0f, 1f) },
                                modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                                color = primary,
                                trackColor = Color.White.copy(alpha = 0.1f),
                            )
                            Text("${item.watchedSeconds / 60}/${item.totalSeconds / 60} phút", color = textMuted, fontSize = 10.sp)
                        }
                    }
                    IconButton(onClick = { onDeleteHistory(item) }, content = ComposableSingletonsHistoryScreen.removeIcon)
                }
            }
        }
    }
}
