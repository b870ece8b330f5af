/*
 * Builds the home screen's lazy list from a loaded payload. A private callable class holds the
 * payload, the signed-in user, the watch history and the navigation callbacks, and when invoked it
 * adds keyed items to a LazyListScope in a fixed display order. The extension homeListContent
 * creates it and applies it to its receiver scope. Optional sections appear only when their data
 * is non-empty, and the login banner appears only when no user is set.
 */
package me.solnero.mobile.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import me.solnero.mobile.data.AuthUser
import me.solnero.mobile.data.HomePayload
import me.solnero.mobile.data.MovieSection
import me.solnero.mobile.data.WatchHistoryItem

private class HomeLazyColumnContent(
    private val payload: HomePayload,
    private val authUser: AuthUser?,
    private val watchHistory: List<WatchHistoryItem>,
    private val onOpenMovie: (String) -> Unit,
    private val onOpenTopic: (String) -> Unit,
    private val onOpenSection: (MovieSection) -> Unit,
    private val onOpenPage: (String) -> Unit,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        // With no hero movies, a 12 dp spacer takes the hero's place, so the items below still
        // keep a gap at the top.
        if (payload.heroMovies.isNotEmpty()) {
            // Keys must be unique across the list; these fixed keys let Compose keep each item's
            // state across recompositions.
            lazyColumn.item(key = "hero") {
                HeroSectionItem(payload, onOpenMovie)(this)
            }
        } else {
            lazyColumn.item(key = "hero-spacer") {
                Spacer(Modifier.height(12.dp))
            }
        }
        lazyColumn.item(key = "topics") {
            HotTopicsItem(payload, onOpenTopic)(this)
        }
        lazyColumn.item(key = "weekly-hot") {
            WeeklyHotItem(payload, onOpenMovie, onOpenSection)(this)
        }
        lazyColumn.item(key = "announcement") {
            AnnouncementItem(payload)(this)
        }
        // A null authUser means no one is signed in, so the login banner is added.
        if (authUser == null) {
            lazyColumn.item(key = "login") {
                LoginBannerItem(onOpenPage)(this)
            }
        }
        if (watchHistory.isNotEmpty()) {
            lazyColumn.item(key = "continue-watching") {
                ContinueWatchingSection(watchHistory, onOpenMovie)
            }
        }
        // The item appears if any one of the three lists has entries; for example, no comments but
        // one lively movie still shows it.
        if (payload.comments.isNotEmpty() || payload.commentRankings.livelyMovies.isNotEmpty() || payload.commentRankings.favoriteMovies.isNotEmpty()) {
            lazyColumn.item(key = "comments") {
                LatestCommentsSection(payload.comments, payload.commentRankings, onOpenMovie)
            }
        }
        if (payload.bilingualMovies.isNotEmpty()) {
            lazyColumn.item(key = "bilingual") {
                // The trailing lambda routes through onOpenPage with a fixed path instead of a
                // section.
                BilingualSection(payload.bilingualMovies, onOpenMovie) { onOpenPage("/phim-song-ngu") }
            }
        }
        payload.sections.forEachIndexed { index, section ->
            lazyColumn.item(key = "section-$index-${section.heading}") {
                HomepageMovieSection(section, onOpenMovie) { onOpenSection(section) }
            }
        }
        lazyColumn.item(key = "footer") {
            FooterItem(payload, onOpenPage)(this)
        }
    }
}

/** The home feed of a loaded payload, in display order. */
internal fun LazyListScope.homeListContent(
    payload: HomePayload,
    authUser: AuthUser?,
    watchHistory: List<WatchHistoryItem>,
    onOpenMovie: (String) -> Unit,
    onOpenTopic: (String) -> Unit,
    onOpenSection: (MovieSection) -> Unit,
    onOpenPage: (String) -> Unit,
) = HomeLazyColumnContent(payload, authUser, watchHistory, onOpenMovie, onOpenTopic, onOpenSection, onOpenPage).invoke(this)
