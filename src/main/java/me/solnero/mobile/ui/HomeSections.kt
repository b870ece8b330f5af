package me.solnero.mobile.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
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
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import me.solnero.mobile.data.HomeComment
import me.solnero.mobile.data.HomeCommentRankings
import me.solnero.mobile.data.HomeMovieRanking
import me.solnero.mobile.data.HomeSettings
import me.solnero.mobile.data.Movie
import me.solnero.mobile.data.MovieSection
import me.solnero.mobile.data.MovieTopic
import me.solnero.mobile.data.WatchHistoryItem
import me.solnero.mobile.data.shouldOfferContinue
import me.solnero.mobile.ui.theme.primary
import me.solnero.mobile.ui.theme.textMuted
import me.solnero.mobile.ui.theme.textSoft

/** A section title with its optional "see all" link. */
@Composable
private fun HomeSectionTitle(title: String, onSeeAll: (() -> Unit)? = null) {
    Row(Modifier.fillMaxWidth().padding(start = 16.dp, end = 16.dp, top = 22.dp, bottom = 10.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(title, Modifier.weight(1f), color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Black)
        if (onSeeAll != null) Text("Xem tất cả", Modifier.clickable(onClick = onSeeAll), color = primary, fontSize = 12.sp, fontWeight = FontWeight.Bold)
    }
}

@Composable
private fun HomePoster(url: String?, title: String, modifier: Modifier) {
    AsyncImage(
        model = runtimeMediaUrl(url),
        contentDescription = title,
        modifier = modifier.aspectRatio(2f / 3f).clip(RoundedCornerShape(10.dp)).background(DetailPanel),
        contentScale = ContentScale.Crop,
    )
}

/** One slide of the hero: the poster, tapping it opens the movie. */
@Composable
internal fun HeroFeaturedPoster(movie: Movie, onClick: () -> Unit) {
    HomePoster(movie.displayPosterUrl, movie.name, Modifier.fillMaxSize().clickable(onClick = onClick))
}

@Composable
internal fun AnnouncementBanner(text: String) {
    if (text.isBlank()) return
    Text(
        text,
        Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp).background(primary.copy(alpha = 0.12f), RoundedCornerShape(12.dp)).padding(14.dp),
        color = Color.White,
        fontSize = 13.sp,
    )
}

@Composable
internal fun HotTopicsSection(topics: List<MovieTopic>, onOpenTopic: (String) -> Unit) {
    if (topics.isEmpty()) return
    HomeSectionTitle("Chủ đề nổi bật")
    LazyRow(contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        items(topics.size, key = { topics[it].slug }) { index -> HotTopicItem(topics, index, onOpenTopic) }
    }
}

/** The week's hot movies, ranked. */
@Composable
internal fun WeeklyHotSection(movies: List<Movie>, onOpenMovie: (String) -> Unit, onSeeAll: () -> Unit) {
    if (movies.isEmpty()) return
    HomeSectionTitle("Phim Hot Tuần", onSeeAll)
    LazyRow(contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        itemsIndexed(movies.take(10), key = RankedMovieKey("weekly")) { index, movie ->
            Column(Modifier.width(130.dp).clickable(onClick = RankedMovieOpenAction(onOpenMovie, movie))) {
                Box {
                    HomePoster(movie.displayPosterUrl, movie.name, Modifier.fillMaxWidth())
                    Text("${index + 1}", Modifier.padding(6.dp), color = primary, fontSize = 28.sp, fontWeight = FontWeight.Black)
                }
                Text(movie.name, Modifier.padding(top = 6.dp), color = Color.White, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
        }
    }
}

/** The movies being watched, each with its episode and progress. */
@Composable
internal fun ContinueWatchingSection(history: List<WatchHistoryItem>, onOpenMovie: (String) -> Unit) {
    // Only what is worth resuming: started, and not watched to the end.
    val resumable = history.filter { shouldOfferContinue(it.watchedSeconds, it.totalSeconds) }
    if (resumable.isEmpty()) return
    HomeSectionTitle("Xem tiếp")
    LazyRow(contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        items(resumable, key = ContinueWatchingKey) { item ->
            Column(Modifier.width(120.dp).clickable(onClick = OpenContinueWatchingItem(onOpenMovie, item))) {
                HomePoster(item.posterUrl, item.name, Modifier.fillMaxWidth())
                if (item.totalSeconds > 0) {
                    LinearProgressIndicator(
                        progress = { (item.watchedSeconds.toFloat() / item.totalSeconds).coerceIn(0f, 1f) },
                        modifier = Modifier.fillMaxWidth().padding(top = 4.dp),
                        color = primary,
                    )
                }
                Text(item.name, color = Color.White, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                item.episode?.let { Text(it, color = textMuted, fontSize = 10.sp, maxLines = 1) }
            }
        }
    }
}

/** The newest comments, then the movies ranked by comments and by favourites. */
@Composable
internal fun LatestCommentsSection(comments: List<HomeComment>, rankings: HomeCommentRankings, onOpenMovie: (String) -> Unit) {
    HomeSectionTitle("Bình luận mới")
    if (comments.isNotEmpty()) {
        LazyRow(contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            LatestCommentsRow(comments, onOpenMovie)
        }
    }
    BoxWithConstraints(Modifier.padding(top = 12.dp)) { LatestCommentsBoxContent(rankings, onOpenMovie) }
}

@Composable
internal fun TopCommentCard(comment: HomeComment, onOpenMovie: (String) -> Unit) {
    Column(
        Modifier.width(240.dp).background(DetailPanel, RoundedCornerShape(14.dp)).clickable { onOpenMovie(comment.movie.slug) }.padding(14.dp),
    ) {
        Text(comment.user.displayName ?: comment.user.username, color = primary, fontSize = 12.sp, fontWeight = FontWeight.Bold)
        Text(
            if (comment.isSpoiler) "Bình luận này có thể chứa spoiler." else comment.body,
            Modifier.padding(vertical = 6.dp),
            color = Color.White,
            fontSize = 13.sp,
            maxLines = 3,
            overflow = TextOverflow.Ellipsis,
        )
        Text(comment.movie.name, color = textMuted, fontSize = 11.sp, maxLines = 1)
    }
}

/** A ranking of movies by their comments or, for favourites, by how many viewers saved them. */
@Composable
internal fun CommentRankingPanel(title: String, movies: List<HomeMovieRanking>, favorite: Boolean, panelWidth: Dp, onOpenMovie: (String) -> Unit) {
    Column(Modifier.width(panelWidth).fillMaxSize().background(DetailPanel, RoundedCornerShape(16.dp)).padding(14.dp)) {
        Text(title, color = primary, fontSize = 13.sp, fontWeight = FontWeight.Black)
        movies.take(5).forEachIndexed { index, movie ->
            Row(Modifier.fillMaxWidth().clickable { onOpenMovie(movie.slug) }.padding(vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                Text("${index + 1}", Modifier.width(22.dp), color = textSoft, fontSize = 14.sp, fontWeight = FontWeight.Black)
                HomePoster(movie.posterUrl, movie.name, Modifier.width(34.dp))
                Text(movie.name, Modifier.weight(1f).padding(start = 10.dp), color = Color.White, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Text(if (favorite) "${movie.favoriteCount} ♥" else "${movie.commentCount} 💬", color = textMuted, fontSize = 11.sp)
            }
        }
    }
}

@Composable
internal fun BilingualSection(movies: List<Movie>, onOpenMovie: (String) -> Unit, onSeeAll: () -> Unit) {
    HomeSectionTitle("Phim song ngữ", onSeeAll)
    LazyRow(contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        items(movies, key = { it.stableId }) { movie -> Box(Modifier.width(120.dp)) { BilingualMovieCard(movie, onOpenMovie) } }
    }
}

/** A slider row of the home page, with "see all" for its query. */
@Composable
internal fun HomepageMovieSection(section: MovieSection, onOpenMovie: (String) -> Unit, onSeeAll: () -> Unit) {
    HomeSectionTitle(section.heading, onSeeAll)
    LazyRow(contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        items(section.items, key = { it.stableId }) { movie ->
            Box(Modifier.width(120.dp)) { CatalogMovieCard(movie, { onOpenMovie(movie.slug) }) }
        }
    }
}

/** The site's name and description, and the links to the footer pages. */
@Composable
internal fun SolneRoFooter(settings: HomeSettings, onOpenPage: (String) -> Unit) {
    Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 28.dp)) {
        Text(settings.siteName, color = primary, fontSize = 20.sp, fontWeight = FontWeight.Black)
        Text(settings.siteDescription, Modifier.padding(top = 6.dp), color = textSoft, fontSize = 12.sp)
        Row(Modifier.padding(top = 14.dp), horizontalArrangement = Arrangement.spacedBy(16.dp)) {
            listOf("Giới thiệu" to "/gioi-thieu", "DMCA" to "/dmca", "Bảo mật" to "/bao-mat", "Liên hệ" to "/lien-he").forEach { (label, path) ->
                Text(label, Modifier.clickable { onOpenPage(path) }, color = Color.White, fontSize = 12.sp)
            }
        }
    }
}
