package me.solnero.mobile.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import me.solnero.mobile.MovieDetailViewModel
import me.solnero.mobile.data.AuthUser
import me.solnero.mobile.data.MovieDetail
import me.solnero.mobile.data.MovieEpisode
import me.solnero.mobile.data.MovieServer
import me.solnero.mobile.data.WatchHistoryItem

/**
 * The watch screen: loads the movie and names the episode and server being watched. The player
 * and its panels join it with the rest of the watch screen's pieces.
 */
@Composable
fun SolneRoWatchScreen(
    movieSlug: String,
    episodeSlug: String,
    preferredServerName: String,
    user: AuthUser?,
    accessToken: String?,
    initialProgress: WatchHistoryItem?,
    onSaveProgress: (MovieDetail, MovieEpisode, MovieServer, Long, Long) -> Unit,
    onBack: () -> Unit,
    onOpenDetail: () -> Unit,
    onRequestLogin: () -> Unit,
    onFullscreenChange: (Boolean) -> Unit,
    onViewEligible: (String) -> Unit,
    viewModel: MovieDetailViewModel = viewModel(key = "watch-$movieSlug"),
) {
    LaunchedEffect(movieSlug) { viewModel.load(movieSlug) }
    val state by viewModel.state.collectAsStateWithLifecycle()
    val movie = state.movie
    // The preferred server by name, else the first; the episode by slug, else the server's first.
    val server = movie?.servers?.let { servers -> servers.firstOrNull { it.displayName == preferredServerName } ?: servers.firstOrNull() }
    val episode = server?.taps?.let { episodes -> episodes.firstOrNull { it.slug == episodeSlug } ?: episodes.firstOrNull() }
    Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        TextButton(onClick = onBack) { Text("Quay lại") }
        when {
            movie != null -> {
                Text(movie.name, color = Color.White)
                Text("Đang xem: ${episode?.displayName.orEmpty()}", color = Color.White)
                Text("Máy chủ: ${server?.displayName.orEmpty()}", color = Color.White)
                TextButton(onClick = onOpenDetail) { Text("Chi tiết phim") }
            }
            state.errorMessage != null -> Text(state.errorMessage.orEmpty(), color = Color.White)
            else -> Text("Đang tải...", color = Color.White)
        }
    }
}
