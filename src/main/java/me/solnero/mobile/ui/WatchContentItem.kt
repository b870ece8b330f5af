/*
 * Builds the player row of a lazy list by passing the watch screen's state to WatchPlayer and
 * routing its callbacks back into that state. The MutableState holders belong to the caller: this
 * class reads their values during composition and writes them from callbacks. Resume handling
 * links three of them: the resume target is the start position until the offer is consumed, and a
 * progress report can consume it once playback gets close to the target. Progress is forwarded
 * only when both an episode and a server are known, and the next episode is chosen only while
 * auto-next is on.
 */
package me.solnero.mobile.ui

import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import me.solnero.mobile.data.MovieDetail
import me.solnero.mobile.data.MovieEpisode
import me.solnero.mobile.data.MovieServer
import me.solnero.mobile.data.PlaybackRouteContext
import me.solnero.mobile.data.PlaybackRouteStorage
import me.solnero.mobile.data.shouldRecordPlaybackProgress

/**
 * Plain values such as activeEpisode and activeServer are fixed when the instance is built, while
 * the lambdas below read each MutableState's value when they run, so they see changes made after
 * composition.
 */
internal class WatchContentItem(
    private val isFullscreen: Boolean,
    private val activeServer: MovieServer?,
    private val initialServerName: String,
    private val activeProviderCode: String,
    private val activeEpisode: MovieEpisode?,
    private val playbackRouteStorage: PlaybackRouteStorage,
    private val playbackRouteContextState: MutableState<PlaybackRouteContext>,
    private val preferredSubtitleModeState: MutableState<MobileSubtitleMode>,
    private val videoAspectMode: VideoAspectMode,
    private val videoAspectModeNameState: MutableState<String>,
    private val onFullscreenChange: (Boolean) -> Unit,
    private val resumeOfferConsumedState: MutableState<Boolean>,
    private val autoPlayState: MutableState<Boolean>,
    private val resumeTargetMsState: MutableState<Long>,
    private val playbackProgressRecordedState: MutableState<Boolean>,
    private val onProgress: (MovieDetail, MovieEpisode, MovieServer, Long, Long) -> Unit,
    private val movie: MovieDetail,
    private val nextEpisode: MovieEpisode?,
    private val autoNextState: MutableState<Boolean>,
    private val activeEpisodeSlugState: MutableState<String?>,
    private val logicalEpisodeSlugState: MutableState<String?>,
    private val errorServerPickerOpenState: MutableState<Boolean>,
    private val onViewQualified: (MovieDetail) -> Unit,
) {
    @Composable
    fun Item(scope: LazyItemScope) {
        // Fullscreen fills the lazy list's parent, which needs the LazyItemScope receiver.
        // Otherwise the player fills the width at 16:9, so a width of 360 dp gives a height of
        // 202.5 dp.
        val playerModifier =
            if (isFullscreen) {
                with(scope) { Modifier.fillParentMaxSize() }
            } else {
                Modifier
                    .fillMaxWidth()
                    .aspectRatio(16f / 9f)
            }
        // The server label uses the active server's display name, then initialServerName, and uses
        // a fixed label only when that name is blank.
        WatchPlayer(
            modifier = playerModifier,
            serverName = activeServer?.displayName ?: initialServerName.ifBlank { "Máy chủ" },
            providerCode = activeProviderCode,
            activeEpisode = activeEpisode,
            playbackRouteContext = playbackRouteContextState.value,
            playbackRouteStorage = playbackRouteStorage,
            onPlaybackRouteContextChange = { context -> playbackRouteContextState.value = context },
            autoPlay = autoPlayState.value,
            // The resume target only applies until the resume offer has been consumed
            initialPositionMs = if (resumeOfferConsumedState.value) 0L else resumeTargetMsState.value,
            preferredSubtitleMode = preferredSubtitleModeState.value,
            onPreferredSubtitleModeChange = { mode -> preferredSubtitleModeState.value = mode },
            videoAspectMode = videoAspectMode,
            onVideoAspectModeChange = { mode -> videoAspectModeNameState.value = mode.name },
            isFullscreen = isFullscreen,
            onFullscreenChange = onFullscreenChange,
            onResumeOfferHandled = { resumeOfferConsumedState.value = true },
            onProgress = { pos, dur ->
                if (shouldRecordPlaybackProgress(
                        positionMs = pos,
                        pendingResumePositionMs = resumeTargetMsState.value,
                        resumeOfferConsumed = resumeOfferConsumedState.value,
                    )
                ) {
                    // This records that at least one progress report passed the
                    // shouldRecordPlaybackProgress check.
                    playbackProgressRecordedState.value = true
                    // There is a 1 s tolerance. With a target of 90_000 ms, a report at 89_200 ms
                    // is at or past 89_000, so the offer is consumed. A target of 0 never meets
                    // this condition.
                    if (resumeTargetMsState.value > 0L && pos >= resumeTargetMsState.value - 1_000L) {
                        resumeOfferConsumedState.value = true
                    }
                    // The report is dropped when either the episode or the server is null, even
                    // though the recorded flag was already set.
                    activeEpisode?.let { ep ->
                        activeServer?.let { srv -> onProgress(movie, ep, srv, pos, dur) }
                    }
                }
            },
            onNextEpisode = {
                if (autoNextState.value) {
                    // With no next episode nothing happens, even when auto-next is enabled.
                    nextEpisode?.let { next ->
                        selectEpisode(
                            episode = next,
                            activeEpisodeSlugState = activeEpisodeSlugState,
                            logicalEpisodeSlugState = logicalEpisodeSlugState,
                            currentEpisode = activeEpisode,
                        )
                    }
                }
            },
            onErrorServerPick = { errorServerPickerOpenState.value = true },
            onViewQualified = { onViewQualified(movie) },
        )
    }
}
