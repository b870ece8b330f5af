/*
 * Plays one episode and picks how: an HLS link in ExoPlayer, or the embed page in a WebView, or an
 * error screen with retry and server-pick buttons. WatchPlayer works out the episode's links, lets
 * settlePlaybackRouteContext fix the route order when a relay exists, and picks the stream URL for
 * the current route attempt. Every failure goes through fallBack, in this order: the next route,
 * then the embed once, then the error. A stream that doesn't start in time and a stream error both
 * end up there, and a protected link is first renewed through fetchPlaybackUrl. Both players
 * report position through reportPosition into positionMs, which the subtitle cues and the startup
 * watch read.
 */
package me.solnero.mobile.ui

import android.annotation.SuppressLint
import android.os.SystemClock
import android.view.SurfaceView
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.annotation.OptIn
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.HttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.hls.HlsMediaSource
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import me.solnero.mobile.data.MovieEpisode
import me.solnero.mobile.data.MovieViewWatchGate
import me.solnero.mobile.data.PlaybackRoute
import me.solnero.mobile.data.PlaybackRouteContext
import me.solnero.mobile.data.PlaybackRouteStorage
import me.solnero.mobile.data.RouteAttempt
import me.solnero.mobile.data.RouteStartupWatch
import me.solnero.mobile.data.SolneRoServices
import me.solnero.mobile.data.isProtectedHlsUrl
import me.solnero.mobile.data.nextRouteAttempt
import me.solnero.mobile.data.probeDirectRoute
import me.solnero.mobile.data.protectedHlsRefreshDelayMs
import me.solnero.mobile.data.routeAttemptFor
import me.solnero.mobile.data.settlePlaybackRouteContext

/** Reports the embed page's video once, as it stands, through the progress bridge. */
internal fun embeddedProgressSnapshotScript(): String =
    "(function(){var v=document.querySelector('video');" +
        "if(v&&window.SolneRoProgress){SolneRoProgress.report(v.currentTime||0,v.duration||0,!!v.ended);}})();"

/** Hooks the embed page's video so that its progress, end and failure reach the progress bridge. */
private fun embeddedProgressHookScript(): String =
    "(function(){var v=document.querySelector('video');if(!v||!window.SolneRoProgress||v.solneroHooked)return;" +
        "v.solneroHooked=true;var r=function(){SolneRoProgress.report(v.currentTime||0,v.duration||0,!!v.ended);};" +
        "v.addEventListener('timeupdate',r);v.addEventListener('ended',r);" +
        "v.addEventListener('seeked',function(){SolneRoProgress.position(v.currentTime||0);});" +
        "v.addEventListener('error',function(){SolneRoProgress.playbackFailed();});})();"

/**
 * Progress goes up at most once per second while playing; with the 250 ms tick, that is every
 * fourth tick (4 × 250 = 1000).
 */
private const val PlayerProgressIntervalMs = 1_000L
/**
 * Period of the polling loop in NativeHlsPlayer; each tick adds this amount to the time since the
 * last report.
 */
private const val SubtitleTickMs = 250L

/**
 * Plays one episode: its HLS link through ExoPlayer (plain and PNG-wrapped segments), over the
 * route that the route context orders, refreshing a protected link before it expires; an episode
 * with only an embed link, or whose stream fails, plays in a WebView. A failure goes through
 * [playbackFailureAction], then the next route, then the embed, and ends on the error with the
 * server picker. Subtitles, aspect, fullscreen and the brightness/volume gestures sit over it.
 */
@Composable
internal fun WatchPlayer(
    modifier: Modifier,
    serverName: String,
    providerCode: String,
    activeEpisode: MovieEpisode?,
    playbackRouteContext: PlaybackRouteContext,
    playbackRouteStorage: PlaybackRouteStorage,
    onPlaybackRouteContextChange: (PlaybackRouteContext) -> Unit,
    autoPlay: Boolean,
    initialPositionMs: Long,
    preferredSubtitleMode: MobileSubtitleMode,
    onPreferredSubtitleModeChange: (MobileSubtitleMode) -> Unit,
    videoAspectMode: VideoAspectMode,
    onVideoAspectModeChange: (VideoAspectMode) -> Unit,
    isFullscreen: Boolean,
    onFullscreenChange: (Boolean) -> Unit,
    onResumeOfferHandled: () -> Unit,
    onProgress: (Long, Long) -> Unit,
    onNextEpisode: () -> Unit,
    onErrorServerPick: () -> Unit,
    onViewQualified: () -> Unit,
) {
    // Tied to this composition, so a refresh launched from onStreamError is cancelled when
    // WatchPlayer leaves.
    val scope = rememberCoroutineScope()
    // A missing episode gives text such as "S1|null|null". Most per-episode state below is keyed
    // on this, so a change of server or episode resets the attempt, refresh, embed, failure, retry
    // count, position and gate.
    val episodeKey = "$serverName|${activeEpisode?.id}|${activeEpisode?.slug}"
    // Recomputed only when the provider or the episode changes, not on each recomposition.
    val links = remember(providerCode, activeEpisode) { episodePlaybackLinks(providerCode, activeEpisode) }
    // Without a relay there is nothing to order: the route logic, the startup watch and the route
    // wire value are all skipped.
    val hasRelay = links.relay != null
    // With a relay to choose, the viewer's country and the direct probe settle the route order
    // before the stream starts.
    var routeSettled by remember(links.relay, links.probe) { mutableStateOf(!hasRelay) }
    // Reruns when the relay or probe link changes; the remembered routeSettled resets with the
    // same keys.
    LaunchedEffect(links.relay, links.probe) {
        // With no relay, routeSettled started as true, so nothing is left to wait for.
        if (!hasRelay) return@LaunchedEffect
        // A context without a country code is passed as null, so settling does not start from it.
        val settled = settlePlaybackRouteContext(
            current = playbackRouteContext.takeIf { it.countryCode != null },
            storage = playbackRouteStorage,
            probeUrl = links.probe,
            probeDirect = { url -> probeDirectRoute(url, emptyMap()) },
            fetchCountry = { SolneRoServices.webApi.getViewerCountry() },
        )
        // Only a different context goes up to the parent, which passes it back in as
        // playbackRouteContext on the next composition.
        if (settled != playbackRouteContext) onPlaybackRouteContextChange(settled)
        // Set even when nothing changed; this lets the stream branch compose and the startup watch
        // begin.
        routeSettled = true
    }
    // Derived on every composition from the parent's context, so a context pushed up after
    // settling or after a route plays reorders the routes here.
    val order = playbackRouteContext.routeOrder(hasRelay, links.probe)
    // Null means no explicit attempt yet; routeAttemptFor then derives one from episodeKey and
    // order.
    var routeAttempt by remember(episodeKey) { mutableStateOf<RouteAttempt?>(null) }
    val attempt = routeAttemptFor(routeAttempt, episodeKey, order)
    // Also keyed on the route, so moving to another route drops a link renewed for the previous
    // one.
    var refreshedUrl by remember(episodeKey, attempt.route) { mutableStateOf<String?>(null) }
    // Not keyed on the route: once a refresh has been tried, a later route gets no refresh of its
    // own until the retry button clears this.
    var refreshAttempted by remember(episodeKey) { mutableStateOf(false) }
    // Without a stream link the embed plays; without an embed either, there is only the error.
    val noStream = links.direct == null && links.relay == null
    // Failure action used by the startup watch and a failed refresh: the embed if the episode has
    // one, else the error.
    val embedOrError = if (links.embed != null) PlaybackFailureAction.USE_SELECTED_EPISODE_EMBED else PlaybackFailureAction.SHOW_ERROR
    // An episode with no stream link starts directly on the embed.
    var useEmbed by remember(episodeKey) { mutableStateOf(noStream) }
    // With neither a stream nor an embed, the error screen shows from the start.
    var failed by remember(episodeKey) { mutableStateOf(noStream && links.embed == null) }
    // Bumped by the retry button; it is part of the key around NativeHlsPlayer, so a retry builds
    // a fresh player.
    var retries by remember(episodeKey) { mutableIntStateOf(0) }
    // A renewed link wins. Otherwise, on RELAY with no relay link the direct link plays, and on
    // DIRECT with no direct link the relay plays.
    val streamUrl = refreshedUrl ?: if (attempt.route == PlaybackRoute.RELAY) links.relay ?: links.direct else links.direct ?: links.relay
    // Shared state: reportPosition writes it, and the startup watch and the subtitle cues read it.
    val positionMs = remember(episodeKey) { mutableLongStateOf(0L) }
    val gate = remember(episodeKey) { MovieViewWatchGate() }
    // Lets the remembered reportPosition call the latest callbacks without being rebuilt.
    val currentOnProgress by rememberUpdatedState(onProgress)
    val currentOnViewQualified by rememberUpdatedState(onViewQualified)
    // Remembered per gate, so per episode; both players get the same stable lambda.
    val reportPosition: (Long, Long) -> Unit = remember(gate) {
        { position, duration ->
            positionMs.longValue = position
            // The embed reports a seek with duration 0: the position is stored but not passed up
            // as progress.
            if (duration > 0) currentOnProgress(position, duration)
            // The view counts as qualified whenever the gate accepts this position at the current
            // elapsed time.
            if (gate.onPosition(position, SystemClock.elapsedRealtime())) currentOnViewQualified()
        }
    }

    // Asks the API for a new link for the current attempt. The route's wire value is sent only
    // when a relay exists. A missing episode id, any thrown failure, or a blank link gives null.
    suspend fun fetchPlaybackUrl(): String? {
        val id = activeEpisode?.id ?: return null
        val route = attempt.route.wireValue.takeIf { hasRelay }
        return runCatching { SolneRoServices.api.getEpisodePlaybackUrl(id, route) }.getOrNull()?.linkM3u8?.takeIf { it.isNotBlank() }
    }

    // A protected link is renewed shortly before its token expires.
    LaunchedEffect(streamUrl, useEmbed, failed) {
        // No renewal while the embed plays or after failure.
        val url = streamUrl?.takeIf { !useEmbed && !failed } ?: return@LaunchedEffect
        // A null delay means this link needs no renewal. Setting refreshedUrl changes streamUrl,
        // which restarts this effect and schedules the next renewal.
        delay(protectedHlsRefreshDelayMs(url) ?: return@LaunchedEffect)
        // A failed fetch keeps the current link and schedules nothing more.
        fetchPlaybackUrl()?.let { refreshedUrl = it }
    }
    // Fallback order is the next route, then the embed once (if the action allows it), then the
    // error.
    val fallBack: (PlaybackFailureAction) -> Unit = { action ->
        val next = if (hasRelay) nextRouteAttempt(routeAttempt, episodeKey, order) else null
        when {
            // A new attempt changes attempt.route, which resets refreshedUrl and routeStarted and
            // restarts the startup watch.
            next != null -> routeAttempt = next
            // Already on the embed, a second fallback ends in failure instead.
            action == PlaybackFailureAction.USE_SELECTED_EPISODE_EMBED && !useEmbed -> useEmbed = true
            else -> failed = true
        }
    }
    // A route whose stream doesn't start in time (RouteStartupWatch) gives way to the next one.
    var routeStarted by remember(episodeKey, attempt.route) { mutableStateOf(false) }
    // Keyed on the route, so each route gets its own watch; a route started by onStarted ends the
    // loop.
    LaunchedEffect(episodeKey, attempt.route, routeSettled, useEmbed, failed) {
        if (!hasRelay || !routeSettled || useEmbed || failed) return@LaunchedEffect
        // Holds the start time and position; expired compares them with the current ones.
        val watch = RouteStartupWatch(SystemClock.elapsedRealtime(), positionMs.longValue)
        while (!routeStarted) {
            // Polls every 500 ms; routeStarted is checked again after the wait because onStarted
            // may have set it meanwhile.
            delay(500L)
            if (!routeStarted && watch.expired(positionMs.longValue, SystemClock.elapsedRealtime())) {
                // A slow start is not a stream error, so it skips playbackFailureAction. A move to
                // the next route restarts this effect for that route.
                fallBack(embedOrError)
                break
            }
        }
    }
    // Takes the HTTP status only when the cause is a bad response code; any other error gives
    // null.
    val onStreamError: (PlaybackException) -> Unit = { error ->
        val code = (error.cause as? HttpDataSource.InvalidResponseCodeException)?.responseCode
        val action = playbackFailureAction(
            protectedEpisode = isProtectedHlsUrl(streamUrl.orEmpty()),
            responseCode = code,
            refreshAlreadyAttempted = refreshAttempted,
            selectedEpisodeHasEmbed = links.embed != null,
        )
        if (action == PlaybackFailureAction.REFRESH_SAME_EPISODE) {
            // Marked before the fetch, so a second error while fetching does not start another
            // refresh.
            refreshAttempted = true
            scope.launch {
                val renewed = fetchPlaybackUrl()
                // A renewed link replaces the stream URL, and NativeHlsPlayer loads it at the
                // current position; a null result falls back like a slow start.
                if (renewed != null) refreshedUrl = renewed else fallBack(embedOrError)
            }
        } else {
            // Any other action, including the error, goes through the same route-then-embed chain.
            fallBack(action)
        }
    }

    // Reset first so the previous episode's cues don't show while loading; a failed load leaves
    // empty subtitles.
    val subtitles by produceState(LoadedMobileSubtitles(), activeEpisode) {
        value = LoadedMobileSubtitles()
        value = runCatching { loadMobileSubtitles(activeEpisode?.subtitles.orEmpty()) }.getOrDefault(LoadedMobileSubtitles())
    }
    // The chosen mode is checked against what actually loaded.
    val subtitleMode = normalizeMobileSubtitleMode(preferredSubtitleMode, subtitles)
    // Not keyed on the episode, so a gesture readout stays across an episode change until its
    // timer ends.
    var feedback by remember { mutableStateOf<PlayerGestureFeedback?>(null) }
    // A new value restarts this effect, so the 1.2 s timer counts from the latest gesture.
    LaunchedEffect(feedback) {
        if (feedback != null) {
            delay(1_200L)
            feedback = null
        }
    }
    val onGestureFeedback: (PlayerGestureTarget, Float) -> Unit = { target, fraction -> feedback = PlayerGestureFeedback(target, fraction) }

    // Children draw in order: video, then cue, gesture readout, server name and the control bar on
    // top.
    Box(modifier.background(Color.Black)) {
        // WIDE_16_9 centres a full-width 16:9 box; other modes fill the player area.
        val videoModifier = if (videoAspectMode == VideoAspectMode.WIDE_16_9) {
            Modifier.align(Alignment.Center).fillMaxWidth().aspectRatio(16f / 9f)
        } else {
            Modifier.fillMaxSize()
        }
        when {
            // Failure wins over the embed and the stream.
            failed -> Column(
                Modifier.align(Alignment.Center).padding(20.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                Text(PlaybackFailureMessage, color = Color.White, fontSize = 13.sp, textAlign = TextAlign.Center)
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    // Restores the initial per-episode state and bumps retries, so the same routes
                    // are tried again from the first.
                    Button(
                        onClick = {
                            routeAttempt = null
                            refreshedUrl = null
                            refreshAttempted = false
                            useEmbed = noStream
                            failed = noStream && links.embed == null
                            retries++
                        },
                        colors = ButtonDefaults.buttonColors(containerColor = WatchGold),
                    ) { ComposableSingletonsMovieWatchScreen.retryLabel(currentComposer, 0) }
                    // The label is a RowScope lambda, hence the Row receiver passed as this.
                    OutlinedButton(onClick = onErrorServerPick) { ComposableSingletonsMovieWatchScreen.pickOtherServerLabel(this, currentComposer, 0) }
                }
            }
            // An embed error goes straight to the error screen, not through fallBack.
            useEmbed -> EmbedWebPlayer(
                url = links.embed.orEmpty(),
                onProgress = reportPosition,
                onEnded = onNextEpisode,
                onError = { failed = true },
                onGestureFeedback = onGestureFeedback,
                modifier = videoModifier,
            )
            // Waits for the route to settle. The key disposes the player on retry or episode
            // change; a changed URL under the same key reuses it.
            streamUrl != null && routeSettled -> androidx.compose.runtime.key(episodeKey, retries) {
                NativeHlsPlayer(
                    url = streamUrl,
                    startPositionMs = initialPositionMs,
                    playWhenReady = autoPlay,
                    onStarted = {
                        routeStarted = true
                        if (hasRelay) onPlaybackRouteContextChange(playbackRouteContext.afterRoutePlayed(playbackRouteStorage, attempt.route, order))
                        onResumeOfferHandled()
                    },
                    onEnded = onNextEpisode,
                    onError = onStreamError,
                    onPosition = reportPosition,
                    onGestureFeedback = onGestureFeedback,
                    modifier = videoModifier,
                )
            }
        }
        // Cues follow positionMs, which changes only when a player reports position.
        val cue = when (subtitleMode) {
            MobileSubtitleMode.OFF -> ""
            MobileSubtitleMode.VIETNAMESE -> activeMobileSubtitleText(subtitles.primary, positionMs.longValue)
            // Blank lines are dropped: primary "A" with no secondary cue gives "A" with no
            // trailing line break.
            MobileSubtitleMode.DUAL -> listOf(
                activeMobileSubtitleText(subtitles.primary, positionMs.longValue),
                activeMobileSubtitleText(subtitles.secondary, positionMs.longValue),
            ).filter { it.isNotBlank() }.joinToString("\n")
        }
        // Hidden on the error screen.
        if (cue.isNotBlank() && !failed) {
            Text(
                cue,
                Modifier.align(Alignment.BottomCenter).padding(bottom = 44.dp, start = 16.dp, end = 16.dp)
                    .background(Color.Black.copy(alpha = 0.6f), RoundedCornerShape(4.dp)).padding(horizontal = 8.dp, vertical = 3.dp),
                color = Color.White,
                fontSize = 15.sp,
                textAlign = TextAlign.Center,
            )
        }
        // Shows the gesture's fraction as a percent: 0.42 reads "42%".
        feedback?.let { shown ->
            val label = if (shown.target == PlayerGestureTarget.BRIGHTNESS) "Độ sáng" else "Âm lượng"
            Text(
                "$label ${(shown.fraction * 100).toInt()}%",
                Modifier.align(Alignment.Center).background(Color.Black.copy(alpha = 0.7f), RoundedCornerShape(8.dp)).padding(12.dp),
                color = Color.White,
            )
        }
        // The server name sits in the top-left corner, one line only.
        Text(
            serverName,
            Modifier.align(Alignment.TopStart).padding(8.dp).background(Color.Black.copy(alpha = 0.45f), RoundedCornerShape(4.dp)).padding(horizontal = 6.dp, vertical = 2.dp),
            color = Color.White.copy(alpha = 0.8f),
            fontSize = 11.sp,
            maxLines = 1,
        )
        // The subtitle and aspect choices scroll sideways; the fullscreen button stays at the end.
        Row(
            Modifier.align(Alignment.BottomStart).fillMaxWidth().background(Color.Black.copy(alpha = 0.45f)).padding(start = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The weight lets the unweighted fullscreen button be measured first, so it keeps its
            // size and the options scroll in what remains.
            Row(
                Modifier.weight(1f).horizontalScroll(rememberScrollState()),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                // A mode without its track is disabled; OFF always stays available.
                listOf(
                    MobileSubtitleMode.OFF to "Tắt phụ đề",
                    MobileSubtitleMode.VIETNAMESE to "Phụ đề Việt",
                    MobileSubtitleMode.DUAL to "Song ngữ",
                ).forEach { (mode, label) ->
                    val enabled = when (mode) {
                        MobileSubtitleMode.OFF -> true
                        MobileSubtitleMode.VIETNAMESE -> subtitles.hasPrimary
                        MobileSubtitleMode.DUAL -> subtitles.hasSecondary
                    }
                    Surface(
                        onClick = MobileSubtitleSelectAction(onPreferredSubtitleModeChange, mode),
                        enabled = enabled,
                        shape = RoundedCornerShape(6.dp),
                        color = if (mode == subtitleMode) WatchGold else Color.Transparent,
                    ) { MobileSubtitleLabel(label, enabled, mode == subtitleMode) }
                }
                // Lists every aspect mode; the current one is marked by the icon and label, which
                // get videoAspectMode.
                VideoAspectMode.entries.forEach { option ->
                    Surface(onClick = MobileAspectRatioSelectAction(onVideoAspectModeChange, option), color = Color.Transparent) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            MobileAspectRatioIcon(option, videoAspectMode)
                            MobileAspectRatioLabel(option, videoAspectMode)
                        }
                    }
                }
            }
            // Only asks the parent to flip fullscreen; isFullscreen comes back as a parameter.
            IconButton(onClick = { onFullscreenChange(!isFullscreen) }) {
                if (isFullscreen) {
                    ComposableSingletonsMovieWatchScreen.exitFullscreenIcon(currentComposer, 0)
                } else {
                    ComposableSingletonsMovieWatchScreen.enterFullscreenIcon(currentComposer, 0)
                }
            }
        }
    }
}

/** ExoPlayer on one HLS link; a new link (a renewed token) keeps the position. */
@OptIn(UnstableApi::class)
@Composable
private fun NativeHlsPlayer(
    url: String,
    startPositionMs: Long,
    playWhenReady: Boolean,
    onStarted: () -> Unit,
    onEnded: () -> Unit,
    onError: (PlaybackException) -> Unit,
    onPosition: (Long, Long) -> Unit,
    onGestureFeedback: (PlayerGestureTarget, Float) -> Unit,
    modifier: Modifier,
) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // Built once for each instance of this composable, so a new URL reuses the same player.
    val player = remember { ExoPlayer.Builder(context).build() }
    // Shared with the listener, which works out the first start from it.
    val started = remember { mutableStateOf(false) }
    val currentOnStarted = rememberUpdatedState(onStarted)
    val currentOnEnded = rememberUpdatedState(onEnded)
    val currentOnError = rememberUpdatedState(onError)
    // No-op; the listener needs a callback but nothing here uses play-when-ready changes.
    val currentOnPlayWhenReadyChanged = rememberUpdatedState<(Boolean) -> Unit> {}
    val currentOnPosition by rememberUpdatedState(onPosition)
    // An unknown duration (a negative unset value in ExoPlayer) becomes 0, which WatchPlayer does
    // not pass up as progress.
    val reportProgress: () -> Unit = remember(player) {
        { currentOnPosition(player.currentPosition, player.duration.coerceAtLeast(0L)) }
    }
    LaunchedEffect(url) {
        // The first load starts at startPositionMs; a later URL (a renewed link) resumes where the
        // old one was.
        val position = if (player.currentMediaItem == null) startPositionMs else player.currentPosition
        // Segments are fetched over HTTP through PngSegmentHlsDataSourceFactory.
        val source = HlsMediaSource.Factory(PngSegmentHlsDataSourceFactory(DefaultHttpDataSource.Factory()))
            .createMediaSource(MediaItem.fromUri(url))
        // Replacing the source with a start position also resets playback to that position.
        player.setMediaSource(source, position)
        player.prepare()
    }
    LaunchedEffect(playWhenReady) { player.playWhenReady = playWhenReady }
    // The listener and the pause observer are added together; NativeHlsPlayerDispose gets
    // everything needed to remove them.
    DisposableEffect(player) {
        val listener = NativeHlsPlayerListener(reportProgress, started, currentOnStarted, currentOnEnded, currentOnError, currentOnPlayWhenReadyChanged)
        player.addListener(listener)
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_PAUSE) {
                // The position is saved before pausing, so leaving the app keeps the latest
                // position.
                reportProgress()
                player.pause()
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        NativeHlsPlayerDispose(reportProgress, lifecycleOwner, observer, player, listener)
    }
    // Counts even while paused, so after a pause of a second or more the first tick of playback
    // reports at once.
    LaunchedEffect(player) {
        var sinceReport = 0L
        while (true) {
            delay(SubtitleTickMs)
            sinceReport += SubtitleTickMs
            if (player.isPlaying && sinceReport >= PlayerProgressIntervalMs) {
                sinceReport = 0L
                reportProgress()
            }
        }
    }
    // The factory runs once; the SurfaceView is attached to the player as its video output.
    AndroidView(
        factory = { viewContext ->
            PlaybackGestureHost(viewContext, onGestureFeedback).apply {
                // Clickable, so the touch stream stays with the host and its drags reach the gestures.
                setPlaybackContent(SurfaceView(viewContext).apply { isClickable = true }.also(player::setVideoSurfaceView))
            }
        },
        modifier = modifier,
    )
}

/** The episode's embed page in a WebView, its video reporting through [EmbeddedProgressBridge]. */
@SuppressLint("SetJavaScriptEnabled")
@Composable
private fun EmbedWebPlayer(
    url: String,
    onProgress: (Long, Long) -> Unit,
    onEnded: () -> Unit,
    onError: () -> Unit,
    onGestureFeedback: (PlayerGestureTarget, Float) -> Unit,
    modifier: Modifier,
) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // Remembered once; its callbacks are set again on each composition, so page script always
    // reaches the current lambdas.
    val bridge = remember { EmbeddedProgressBridge() }
    bridge.onProgress = onProgress
    // A seek reports only a position, sent with duration 0.
    bridge.onPosition = { position -> onProgress(position, 0L) }
    bridge.onEnded = onEnded
    bridge.onError = onError
    val currentOnGestureFeedback = rememberUpdatedState(onGestureFeedback)
    // No-op; the gesture host needs a controls-activity callback but nothing here uses it.
    val currentOnControlsActivity = rememberUpdatedState<() -> Unit> {}
    // A new URL builds a new WebView, which also restarts the lifecycle effect keyed on it.
    val webView = remember(url) {
        WebView(context).apply {
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            settings.mediaPlaybackRequiresUserGesture = false
            // The name must match window.SolneRoProgress in both scripts, or they do nothing.
            addJavascriptInterface(bridge, "SolneRoProgress")
            webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView, url: String?) {
                    // Runs after every page load; the solneroHooked flag keeps a video from
                    // getting its listeners twice.
                    view.evaluateJavascript(embeddedProgressHookScript(), null)
                }
            }
            loadUrl(url)
        }
    }
    DisposableEffect(webView) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_PAUSE -> {
                    // Sends a last snapshot before the page is paused, so the saved position is
                    // current.
                    webView.evaluateJavascript(embeddedProgressSnapshotScript(), null)
                    webView.onPause()
                }
                Lifecycle.Event.ON_RESUME -> webView.onResume()
                else -> Unit
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        EmbedWebPlayerDispose(webView, lifecycleOwner, observer)
    }
    // The WebView sits inside the gesture host, which sends brightness and volume drags to the
    // latest callback.
    AndroidView(
        factory = { viewContext ->
            PlaybackGestureHost(
                viewContext,
                EmbedWebPlayerGestureFeedback(currentOnGestureFeedback),
                EmbedWebPlayerControlsActivity(currentOnControlsActivity),
            ).apply { setPlaybackContent(webView) }
        },
        modifier = modifier,
    )
}
