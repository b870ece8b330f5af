/*
 * Shows one movie's playback screen and keeps the chosen server and episode across recompositions.
 * The choice lives in MutableState objects: a server index plus an active and a logical episode
 * slug. The panels, the error picker, selectServer and selectEpisode write these states, and each
 * recomposition derives the active server, episode and next episode from them again. Effects tied
 * to the screen's lifetime set the keep-screen-on flag, hand the starting brightness to a dispose
 * step, force landscape in fullscreen and log analytics when the watched episode or source
 * changes. Until the view model's state has a movie, only a back button and a message are drawn.
 */
package me.solnero.mobile.ui

import android.app.Activity
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.WindowManager
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.google.firebase.analytics.FirebaseAnalytics
import me.solnero.mobile.MobileAnalyticsContext
import me.solnero.mobile.MobileAnalyticsScreenClass
import me.solnero.mobile.MobileWatchAnalyticsTracker
import me.solnero.mobile.MovieDetailViewModel
import me.solnero.mobile.hideSolneRoSystemBars
import me.solnero.mobile.screenName
import me.solnero.mobile.data.AuthUser
import me.solnero.mobile.data.MovieDetail
import me.solnero.mobile.data.MovieEpisode
import me.solnero.mobile.data.MovieServer
import me.solnero.mobile.data.PlaybackRouteContext
import me.solnero.mobile.data.WatchHistoryItem
import me.solnero.mobile.data.playbackRouteStorage
import me.solnero.mobile.data.readRememberedRoute
import me.solnero.mobile.data.safeResumePositionMs
import me.solnero.mobile.ui.theme.Background

/**
 * Gold accent; the server menu label's text uses it.
 */
internal val WatchGold = Color(0xFFF5C451)
/**
 * Panel colour, used as the error server picker's dialog background.
 */
internal val WatchPanel = Color(0xFF23252E)

/** The player starts at 16:9 until the viewer picks another mode. */
internal val defaultVideoAspectMode = VideoAspectMode.WIDE_16_9

/**
 * Switches to the server at [index] and keeps the episode being watched: the same slug there, else
 * the same episode number, else that server's first episode.
 */
internal fun selectServer(
    servers: List<MovieServer>,
    activeEpisode: MovieEpisode?,
    activeEpisodeSlug: MutableState<String?>,
    logicalEpisodeSlug: MutableState<String?>,
    activeServerIndex: MutableState<Int>,
    serverMenuOpen: MutableState<Boolean>,
    errorServerPickerOpen: MutableState<Boolean>,
    index: Int,
) {
    // An index outside the list changes nothing and leaves both menus open.
    val server = servers.getOrNull(index) ?: return
    activeServerIndex.value = index
    // When no equivalent episode is found, the active slug is kept. The logical slug is never
    // written here, so the episode the viewer picked stays the fallback when the screen reads
    // another server's episode list.
    findEquivalentEpisode(server, activeEpisode)?.let { activeEpisodeSlug.value = it.slug }
    // Both menus close, so one call serves the panel's menu and the error picker alike.
    serverMenuOpen.value = false
    errorServerPickerOpen.value = false
}

/** Plays [episode]; the logical slug follows it so another server keeps the same episode. */
internal fun selectEpisode(
    currentEpisode: MovieEpisode?,
    activeEpisodeSlugState: MutableState<String?>,
    logicalEpisodeSlugState: MutableState<String?>,
    episode: MovieEpisode,
) {
    // Skips only when the tapped episode is both shown and already the active slug. If the shown
    // episode came from the logical or first-episode fallback, the tap still writes and pins it.
    // Example: active slug tap-9 is missing on this server and tap-1 is shown; tapping tap-1 sets
    // both slugs to tap-1.
    if (episode.slug == currentEpisode?.slug && episode.slug == activeEpisodeSlugState.value) return
    activeEpisodeSlugState.value = episode.slug
    logicalEpisodeSlugState.value = episode.slug
}

/**
 * The watch screen: the player, the episode being watched and its servers, the auto toggles, the
 * episode list and the movie's info. A failed server opens a picker of the others.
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
    val context = LocalContext.current
    val activity = context.findGestureActivity()
    // Keyed by the slug, so a new movie loads again while plain recompositions do not.
    LaunchedEffect(movieSlug) { viewModel.load(movieSlug) }
    val state by viewModel.state.collectAsStateWithLifecycle()
    val storage = remember { playbackRouteStorage(context) }
    // -1 means no server has been chosen yet; it is resolved once the movie is known and starts
    // over for each movie.
    val activeServerIndex = remember(movieSlug) { mutableStateOf(-1) }
    // Both slugs start at the route's episode and reset when the movie or the route's episode
    // changes; they can differ after a server switch lands on another slug.
    val activeEpisodeSlug = remember(movieSlug, episodeSlug) { mutableStateOf<String?>(episodeSlug) }
    val logicalEpisodeSlug = remember(movieSlug, episodeSlug) { mutableStateOf<String?>(episodeSlug) }
    val serverMenuOpen = remember { mutableStateOf(false) }
    val errorServerPickerOpen = remember { mutableStateOf(false) }
    val autoNext = remember { AutoNextState() }
    val autoPlay = remember { AutoPlayState() }
    val theaterLightOn = remember { TheaterLightOnState() }
    val preferredSubtitleMode = remember { PreferredSubtitleModeState() }
    val videoAspectModeName = remember { VideoAspectModeNameState() }
    val routeContext = remember { mutableStateOf(PlaybackRouteContext(null, readRememberedRoute(storage, null))) }
    val fullscreen = remember { mutableStateOf(false) }
    // A new tracker for each movie slug.
    val watchAnalytics = remember(movieSlug) { MobileWatchAnalyticsTracker() }
    // The dispose steps run later, so they read this holder to reach the newest callback instead
    // of the one from the first composition.
    val currentOnFullscreenChange = rememberUpdatedState(onFullscreenChange)

    // The screen stays on while watching, the brightness that gestures change is put back, and
    // leaving the screen leaves fullscreen.
    DisposableEffect(activity) {
        val flag = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        // Records whether the flag was already set before this screen, and passes that on so the
        // dispose step knows the flag's earlier state.
        val wasSet = activity?.window?.attributes?.flags?.and(flag) == flag
        activity?.window?.addFlags(flag)
        SolneRoWatchScreenKeepScreenOnDispose(wasSet, activity, flag)
    }
    // The brightness at entry is captured here and handed to the dispose step.
    DisposableEffect(activity) { SolneRoWatchScreenBrightnessDispose(activity, activity?.window?.attributes?.screenBrightness) }
    // With a Unit key this is set up once and disposed only when the screen leaves composition.
    DisposableEffect(Unit) { SolneRoWatchScreenFullscreenDispose(currentOnFullscreenChange) }
    // Re-runs whenever fullscreen or the activity changes. The previous run's dispose goes first,
    // so leaving fullscreen gets the orientation saved on entry.
    DisposableEffect(fullscreen.value, activity) {
        if (fullscreen.value && activity != null) {
            val previous = activity.requestedOrientation
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            activity.hideSolneRoSystemBars()
            SolneRoWatchScreenOrientationDispose(activity, previous)
        } else {
            // Every DisposableEffect must return a dispose result, even when there is nothing to
            // undo.
            SolneRoWatchScreenNoopDispose()
        }
    }
    // Updates the local flag and tells the host, so both agree.
    val setFullscreen: (Boolean) -> Unit = { value ->
        fullscreen.value = value
        onFullscreenChange(value)
    }
    // Back leaves fullscreen only while in fullscreen; otherwise back goes to the next handler.
    BackHandler(enabled = fullscreen.value) { setFullscreen(false) }

    val movie = state.movie
    // With no movie yet, whether still loading or failed, the screen shows the error message if
    // there is one and stops composing here.
    if (movie == null) {
        Box(Modifier.fillMaxSize().background(Background)) {
            IconButton(onClick = onBack) { ComposableSingletonsMovieWatchScreen.backIcon(currentComposer, 0) }
            Text(state.errorMessage ?: "Đang tải...", Modifier.align(Alignment.Center), color = Color.White)
        }
        return
    }
    // Servers without episodes are dropped, so every index below refers to this filtered list.
    val servers = movie.servers.filter { it.taps.isNotEmpty() }
    if (activeServerIndex.value < 0) {
        // A saved server is used only when the route gave no preferred name. If that server is not
        // in the list, indexOf gives -1 and the preferred-name choice is used instead, never below
        // 0.
        val saved = initialProgress?.takeIf { preferredServerName.isBlank() }?.let { savedPlaybackServer(servers, it) }
        activeServerIndex.value = saved?.let(servers::indexOf)?.takeIf { it >= 0 }
            ?: initialPlaybackServerIndex(servers, preferredServerName, episodeSlug).coerceAtLeast(0)
    }
    // Clamps the index to the list: index 5 with 3 servers becomes 2. With no servers the range is
    // 0..0, and getOrNull below gives null.
    val safeServerIndex = activeServerIndex.value.coerceIn(0, (servers.size - 1).coerceAtLeast(0))
    val activeServer = servers.getOrNull(safeServerIndex)
    val taps = activeServer?.taps.orEmpty()
    // The lookup tries the active slug, then the logical slug, then the server's first episode; it
    // is null only when the server has no episodes.
    val activeEpisode = taps.firstOrNull { it.slug == activeEpisodeSlug.value }
        ?: taps.firstOrNull { it.slug == logicalEpisodeSlug.value }
        ?: taps.firstOrNull()
    // With taps t1, t2, t3 and t2 active, this is t3. On the last episode it is null; with no
    // episodes, indexOf gives -1, index 0 of an empty list, so also null.
    val nextEpisode = taps.getOrNull(taps.indexOf(activeEpisode) + 1)
    // The saved position resumes only the episode that it was saved for.
    val resumeTargetMs = remember(movieSlug, activeEpisode?.slug) {
        mutableStateOf(
            initialProgress?.takeIf { it.episodeSlug == activeEpisode?.slug }
                ?.let { safeResumePositionMs(it.watchedSeconds, it.totalSeconds) } ?: 0L,
        )
    }
    // These flags start fresh for each episode.
    val resumeOfferConsumed = remember(movieSlug, activeEpisode?.slug) { mutableStateOf(false) }
    val playbackProgressRecorded = remember(movieSlug, activeEpisode?.slug) { mutableStateOf(false) }
    // The watch screen logs its own views: a new episode is a screen view, another server on the
    // same episode a source change.
    val logicalEpisode = logicalEpisodeSlug.value?.takeIf { it.isNotBlank() } ?: activeEpisode?.slug.orEmpty()
    val source = activeServer?.displayName.orEmpty()
    // Restarts when the movie, the logical episode or the source changes; when visit returns null,
    // nothing is logged.
    LaunchedEffect(movie.slug, logicalEpisode, source) {
        val event = watchAnalytics.visit(movie.slug, logicalEpisode, source) ?: return@LaunchedEffect
        val watchContext = MobileAnalyticsContext("watch", movie.name, movie.slug, activeEpisode?.displayName.orEmpty(), logicalEpisode)
        FirebaseAnalytics.getInstance(context).logEvent(
            event.name,
            Bundle().apply {
                putString(FirebaseAnalytics.Param.SCREEN_NAME, watchContext.screenName())
                putString(FirebaseAnalytics.Param.SCREEN_CLASS, MobileAnalyticsScreenClass)
                putString("app_platform", "android_mobile")
                // Slugs are cut to 100 characters.
                putString("movie_slug", movie.slug.take(100))
                putString("episode_slug", logicalEpisode.take(100))
                putString("player_source", source)
                // from_source is added only when the event carries a non-blank one.
                event.fromSource.takeIf { it.isNotBlank() }?.let { putString("from_source", it) }
            },
        )
    }
    // Lights off dims the surrounding panels to a quarter of their opacity.
    val contentAlpha = if (theaterLightOn.value) 1f else 0.25f
    // Bundles the player's inputs and the shared states it writes; a stored aspect name that
    // matches no entry falls back to the default.
    val content = WatchContentItem(
        isFullscreen = fullscreen.value,
        activeServer = activeServer,
        initialServerName = preferredServerName,
        activeProviderCode = activeServer?.stableProviderCode.orEmpty(),
        activeEpisode = activeEpisode,
        playbackRouteStorage = storage,
        playbackRouteContextState = routeContext,
        preferredSubtitleModeState = preferredSubtitleMode,
        videoAspectMode = VideoAspectMode.entries.firstOrNull { it.name == videoAspectModeName.value } ?: defaultVideoAspectMode,
        videoAspectModeNameState = videoAspectModeName,
        onFullscreenChange = setFullscreen,
        resumeOfferConsumedState = resumeOfferConsumed,
        autoPlayState = autoPlay,
        resumeTargetMsState = resumeTargetMs,
        playbackProgressRecordedState = playbackProgressRecorded,
        onProgress = onSaveProgress,
        movie = movie,
        nextEpisode = nextEpisode,
        autoNextState = autoNext,
        activeEpisodeSlugState = activeEpisodeSlug,
        logicalEpisodeSlugState = logicalEpisodeSlug,
        errorServerPickerOpenState = errorServerPickerOpen,
        onViewQualified = { viewed -> onViewEligible(viewed.slug) },
    )
    // Lights off turns the page black, and scrolling stops in fullscreen so the player stays in
    // place.
    LazyColumn(Modifier.fillMaxSize().background(if (theaterLightOn.value) Background else Color.Black), userScrollEnabled = !fullscreen.value) {
        if (!fullscreen.value) {
            item {
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    IconButton(onClick = onBack) { ComposableSingletonsMovieWatchScreen.backIcon(currentComposer, 0) }
                    Text(movie.name, Modifier.weight(1f), color = Color.White, maxLines = 1)
                }
            }
        }
        // The player is the only item drawn in fullscreen.
        item { content.Item(this) }
        if (!fullscreen.value) {
            item { NowPlayingItem(activeEpisode, servers, safeServerIndex, contentAlpha, activeEpisodeSlug, logicalEpisodeSlug, activeServerIndex, serverMenuOpen, errorServerPickerOpen)(this) }
            item {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Box(Modifier.weight(1f)) { WatchAutoToggles(contentAlpha, autoNext, autoPlay) }
                    // The toggle reads as on when the lights are off, so its value is inverted in
                    // both directions.
                    Box(Modifier.padding(end = 16.dp)) { WatchToggle("Tắt đèn", value = !theaterLightOn.value, onValueChange = { theaterLightOn.value = !it }) }
                }
            }
            item { WatchEpisodePanelItem(servers, safeServerIndex, activeEpisode, contentAlpha, serverMenuOpen, activeEpisodeSlug, logicalEpisodeSlug, activeServerIndex, errorServerPickerOpen)(this) }
            item { WatchMovieInfoItem(movie, onOpenDetail, contentAlpha) }
        }
    }
    // Dismissing the dialog and pressing its close button both go through CloseErrorServerPicker.
    if (errorServerPickerOpen.value) {
        AlertDialog(
            onDismissRequest = CloseErrorServerPicker(errorServerPickerOpen),
            title = { ComposableSingletonsMovieWatchScreen.serverPickerTitle(currentComposer, 0) },
            text = {
                LazyColumn {
                    ServerListContent(servers, activeEpisode, activeEpisodeSlug, logicalEpisodeSlug, activeServerIndex, serverMenuOpen, errorServerPickerOpen, safeServerIndex)
                }
            },
            confirmButton = {
                TextButton(onClick = CloseErrorServerPicker(errorServerPickerOpen)) { ComposableSingletonsMovieWatchScreen.closeServerPickerLabel(this, currentComposer, 0) }
            },
            containerColor = WatchPanel,
        )
    }
}
