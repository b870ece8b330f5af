/*
 * Maps one screen-name string to the Compose screen it draws, and turns that screen's callbacks
 * into navigation or data actions. The class keeps no state of its own: every selection (screen,
 * movie, episode, server, topic, A–Z key, footer page) lives in MutableState holders owned by the
 * caller. A callback changes the screen by writing currentScreen, and that write recomposes
 * invoke() with a different branch. Account screens draw only while an access token exists, and
 * their actions go to AccountPagesViewModel with that token. Movies flow from any list into
 * "detail", then "watch", then back to "detail". Detail's back target comes from
 * detailReturnScreen.
 */
package me.solnero.mobile

import android.content.Intent
import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import me.solnero.mobile.data.Movie
import me.solnero.mobile.data.MovieSection
import me.solnero.mobile.data.MovieViewReporter
import me.solnero.mobile.data.WatchHistoryItem
import me.solnero.mobile.data.WatchHistoryRepository
import me.solnero.mobile.ui.SolneRoAccountProfileScreen
import me.solnero.mobile.ui.SolneRoAzMoviesScreen
import me.solnero.mobile.ui.SolneRoBilingualMoviesScreen
import me.solnero.mobile.ui.SolneRoDownloadsScreen
import me.solnero.mobile.ui.SolneRoFavoritesScreen
import me.solnero.mobile.ui.SolneRoFooterStaticPageScreen
import me.solnero.mobile.ui.SolneRoHistoryScreen
import me.solnero.mobile.ui.SolneRoHomeScreen
import me.solnero.mobile.ui.SolneRoMovieDetailScreen
import me.solnero.mobile.ui.SolneRoMovieFilterScreen
import me.solnero.mobile.ui.SolneRoMovieRequestsScreen
import me.solnero.mobile.ui.SolneRoMovieSectionListScreen
import me.solnero.mobile.ui.SolneRoNotificationsScreen
import me.solnero.mobile.ui.SolneRoSearchScreen
import me.solnero.mobile.ui.SolneRoSettingsScreen
import me.solnero.mobile.ui.SolneRoTopicMoviesScreen
import me.solnero.mobile.ui.SolneRoTvPairingScreen
import me.solnero.mobile.ui.SolneRoUtilitySettingsScreen
import me.solnero.mobile.ui.SolneRoWatchScreen

/**
 * Holds shared state holders and callbacks, not values, so reads always see the caller's current
 * state and writes reach the caller directly. watchFullscreenRef is the one MutableState not
 * wrapped in a delegate; the watch branch writes it through .value.
 */
internal class MainScreenContent(
    private val currentScreenRef: MutableState<String>,
    private val activity: MainActivity,
    private val openMovie: (String) -> Unit,
    private val openPage: (String) -> Unit,
    private val localMovies: List<Movie>,
    private val resolvedMovieSection: MovieSection?,
    private val selectedTopicSlugRef: MutableState<String>,
    private val openMovieSection: (MovieSection) -> Unit,
    private val watchHistoryRepository: WatchHistoryRepository,
    private val loginOpenRef: MutableState<Boolean>,
    private val detailReturnScreenRef: MutableState<String>,
    private val selectedMovieAnalyticsTitleRef: MutableState<String>,
    private val selectedEpisodeSlugRef: MutableState<String>,
    private val selectedEpisodeAnalyticsTitleRef: MutableState<String>,
    private val selectedServerNameRef: MutableState<String>,
    private val selectedAzKeyRef: MutableState<String>,
    private val selectedFooterPageSlugRef: MutableState<String>,
    private val authStateRef: State<AuthUiState>,
    private val accountPagesStateRef: State<AccountPagesUiState>,
    private val accountPagesViewModel: AccountPagesViewModel,
    private val homeUiStateRef: State<HomeUiState>,
    private val homeViewModel: HomeViewModel,
    private val watchHistoryRef: State<List<WatchHistoryItem>>,
    private val selectedMovieSlugRef: MutableState<String>,
    private val watchFullscreenRef: MutableState<Boolean>,
    private val movieViewReporter: MovieViewReporter,
) {
    // With a `by` delegate on a MutableState, each read or write goes through .value. A read made
    // while invoke() composes subscribes the composition to that holder. A write from a callback
    // updates the caller's state and triggers recomposition.
    private var currentScreen by currentScreenRef
    private var selectedTopicSlug by selectedTopicSlugRef
    private var selectedMovieSlug by selectedMovieSlugRef
    private var selectedEpisodeSlug by selectedEpisodeSlugRef
    private var selectedServerName by selectedServerNameRef
    private var selectedAzKey by selectedAzKeyRef
    private var selectedFooterPageSlug by selectedFooterPageSlugRef
    // Setting loginOpen to true is the only action the detail, watch and TV-pairing screens take
    // when they need a login. currentScreen is left unchanged, so the same screen is still there
    // afterwards.
    private var loginOpen by loginOpenRef
    // Read and then cleared only by detail's back handler. Nothing here sets it to a non-empty
    // value.
    private var detailReturnScreen by detailReturnScreenRef
    private var selectedMovieAnalyticsTitle by selectedMovieAnalyticsTitleRef
    private var selectedEpisodeAnalyticsTitle by selectedEpisodeAnalyticsTitleRef
    // These delegates are read-only views of State objects that change elsewhere. Reading them
    // during composition makes each branch redraw when auth, account pages, home data or watch
    // history change.
    private val authState by authStateRef
    private val accountPagesState by accountPagesStateRef
    private val homeUiState by homeUiStateRef
    private val watchHistory by watchHistoryRef

    // The invoke operator lets the owner call an instance like a composable function. Because it
    // is @Composable, it may only be called from inside a composition.
    @Composable
    operator fun invoke() {
        // Matching is by exact string, so a misspelled or unlisted name, including "home", falls
        // to the else branch and shows home. Each branch sends back to "home", except watch (back
        // to "detail") and detail (back to its stored return screen).
        when (currentScreen) {
            "settings" -> SolneRoSettingsScreen(
                onBack = { currentScreen = "home" },
                onExitApp = FinishAppAction(activity),
            )
            "downloads" -> SolneRoDownloadsScreen(
                onBack = { currentScreen = "home" },
            )
            "bilingual" -> SolneRoBilingualMoviesScreen(
                onBack = { currentScreen = "home" },
                onOpenMovie = { movie -> openMovie(movie.slug) },
            )
            "az-list" -> SolneRoAzMoviesScreen(
                initialKey = selectedAzKey,
                onBack = { currentScreen = "home" },
                onOpenMovie = { movie -> openMovie(movie.slug) },
            )
            "filter" -> SolneRoMovieFilterScreen(
                onBack = { currentScreen = "home" },
                onOpenMovie = { movie -> openMovie(movie.slug) },
            )
            "footer-page" -> SolneRoFooterStaticPageScreen(
                slug = selectedFooterPageSlug,
                onBack = { currentScreen = "home" },
                onOpenLink = { url ->
                    runCatching {
                        // An ACTION_VIEW intent with the parsed URI asks Android for any installed
                        // app that can open the link, such as a browser.
                        activity.startActivity(
                            Intent(Intent.ACTION_VIEW, Uri.parse(url)),
                        )
                    }.onFailure {
                        // runCatching catches any exception from startActivity, for example
                        // ActivityNotFoundException when no app handles the URI. The raw url then
                        // goes to openPage instead, so the link is not lost.
                        openPage(url)
                    }
                },
            )
            "movie-requests" -> {
                // Each lambda below captures this token value. When the token changes,
                // recomposition builds new lambdas, so requests never use a token older than the
                // current composition.
                val token = authState.accessToken
                // isNullOrBlank rejects null, "" and whitespace-only tokens. In that case this
                // branch draws nothing at all and does not redirect. currentScreen stays
                // "movie-requests" and the area stays blank until a token appears or another write
                // changes the screen.
                if (!token.isNullOrBlank()) {
                    SolneRoMovieRequestsScreen(
                        accessToken = token,
                        state = accountPagesState,
                        onLoad = {
                            accountPagesViewModel.loadMovieRequests(token)
                        },
                        onCreate = { movieName, referenceUrl, description ->
                            accountPagesViewModel.createMovieRequest(token, movieName, referenceUrl, description)
                        },
                        onReply = { id, body ->
                            accountPagesViewModel.replyMovieRequest(token, id, body)
                        },
                        onBack = { currentScreen = "home" },
                    )
                }
            }
            "utility-settings" -> {
                // Prefers the profile already loaded into account-pages state and falls back to
                // the session user from auth. If both are null, the screen is not drawn, even when
                // a token is present.
                val profile = accountPagesState.profile ?: authState.user
                val token = authState.accessToken
                // Both a user object and a non-blank token are required. A session user with no
                // token, or a token with no profile and no session user, gives a blank screen.
                if (profile != null && !token.isNullOrBlank()) {
                    SolneRoUtilitySettingsScreen(
                        user = profile,
                        accessToken = token,
                        state = accountPagesState,
                        onLoad = {
                            accountPagesViewModel.loadPreferences(token)
                        },
                        onToggle = { key, enabled ->
                            accountPagesViewModel.updatePreference(token, key, enabled)
                        },
                        onBack = { currentScreen = "home" },
                    )
                }
            }
            "history" -> {
                // History needs no token or user, so it draws even when logged out. The list is
                // whatever watchHistoryRef holds when this branch composes. Deletion calls the
                // repository directly rather than going through a view model.
                SolneRoHistoryScreen(
                    watchHistory = watchHistory,
                    onBack = { currentScreen = "home" },
                    onOpenMovie = openMovie,
                    onDeleteHistory = { item -> watchHistoryRepository.remove(item) },
                )
            }
            "notifications" -> {
                // onOpenLink first passes the link through notificationSitePath. Only a non-null
                // result reaches openPage. A null result is silently skipped, so such a
                // notification link does nothing when tapped.
                val token = authState.accessToken
                if (!token.isNullOrBlank()) {
                    SolneRoNotificationsScreen(
                        accessToken = token,
                        state = accountPagesState,
                        onLoad = {
                            accountPagesViewModel.loadNotifications(token)
                        },
                        onMarkRead = { notificationId ->
                            accountPagesViewModel.markNotificationRead(token, notificationId)
                        },
                        onMarkAllRead = {
                            accountPagesViewModel.markAllNotificationsRead(token)
                        },
                        onDelete = { notificationIds ->
                            accountPagesViewModel.deleteNotifications(token, notificationIds)
                        },
                        onOpenLink = { link -> notificationSitePath(link)?.let(openPage) },
                        onBack = { currentScreen = "home" },
                    )
                }
            }
            "favorites" -> {
                // onOpenMovie is passed through unchanged because openMovie already takes a slug
                // string. Removal sends the slug and the current token to the view model.
                val token = authState.accessToken
                if (!token.isNullOrBlank()) {
                    SolneRoFavoritesScreen(
                        accessToken = token,
                        state = accountPagesState,
                        onLoad = {
                            accountPagesViewModel.loadFavorites(token)
                        },
                        onRemove = { slug ->
                            accountPagesViewModel.removeFavorite(token, slug)
                        },
                        onOpenMovie = openMovie,
                        onBack = { currentScreen = "home" },
                    )
                }
            }
            "account-profile" -> {
                // Unlike utility-settings, this branch checks only the session user from
                // authState, not accountPagesState.profile. A loaded profile without a session
                // user does not draw it. The session user is handed to the screen as sessionUser,
                // while the loaded profile reaches it through state.
                val accountUser = authState.user
                val token = authState.accessToken
                if (accountUser != null && !token.isNullOrBlank()) {
                    SolneRoAccountProfileScreen(
                        sessionUser = accountUser,
                        accessToken = token,
                        state = accountPagesState,
                        onLoad = LoadProfileAndPreferencesAction(accountPagesViewModel, token),
                        onSave = { displayName, bio, gender, avatar ->
                            accountPagesViewModel.updateProfile(token, displayName, bio, gender, avatar)
                        },
                        onPreferenceChange = { key, enabled ->
                            accountPagesViewModel.updatePreference(token, key, enabled)
                        },
                        onBack = { currentScreen = "home" },
                    )
                }
            }
            "detail" -> SolneRoMovieDetailScreen(
                movieSlug = selectedMovieSlug,
                user = authState.user,
                accessToken = authState.accessToken,
                watchHistoryItem = watchHistory.firstOrNull { it.slug == selectedMovieSlug },
                onBack = {
                    val returnScreen = detailReturnScreen
                    detailReturnScreen = ""
                    currentScreen = if (
                        returnScreen.isNotBlank() &&
                        returnScreen != "detail" &&
                        returnScreen != "login"
                    ) {
                        // detailReturnScreen is cleared before currentScreen is written, so a
                        // later back from detail cannot reuse a stale target. Blank, "detail"
                        // (which would reopen itself) and "login" all resolve to "home". Example:
                        // with "favorites" stored, back shows favorites and the field becomes "".
                        // Going detail → watch → detail does not pass through this handler, so the
                        // stored target is kept across a trip to watch. onOpenWatch also resets
                        // the episode analytics title to "" while it records the movie title,
                        // episode and server.
                        returnScreen
                    } else {
                        "home"
                    }
                },
                onRequestLogin = { loginOpen = true },
                onOpenWatch = { movieTitle, episode, server ->
                    selectedMovieAnalyticsTitle = movieTitle
                    selectedEpisodeSlug = episode
                    selectedEpisodeAnalyticsTitle = ""
                    selectedServerName = server
                    currentScreen = "watch"
                },
            )
            "watch" -> SolneRoWatchScreen(
                movieSlug = selectedMovieSlug,
                episodeSlug = selectedEpisodeSlug,
                preferredServerName = selectedServerName,
                user = authState.user,
                accessToken = authState.accessToken,
                initialProgress = watchHistory.firstOrNull { it.slug == selectedMovieSlug },
                onSaveProgress = { detail, episode, server, positionMs, durationMs ->
                    watchHistoryRepository.recordProgress(detail, episode, server, positionMs, durationMs)
                },
                onBack = {
                    currentScreen = "detail"
                },
                onOpenDetail = {
                    currentScreen = "detail"
                },
                onRequestLogin = { loginOpen = true },
                onFullscreenChange = { fullscreenActive ->
                    watchFullscreenRef.value = fullscreenActive
                },
                onViewEligible = movieViewReporter::record,
            )
            "tv-pairing" -> SolneRoTvPairingScreen(
                user = authState.user,
                accessToken = authState.accessToken,
                onBack = {
                    currentScreen = "home"
                },
                onRequestLogin = { loginOpen = true },
            )
            "search" -> SolneRoSearchScreen(
                localMovies = localMovies,
                onBack = { currentScreen = "home" },
                onOpenMovie = { movie -> openMovie(movie.slug) },
            )
            "topic-list" -> SolneRoTopicMoviesScreen(
                topicSlug = selectedTopicSlug,
                onBack = { currentScreen = "home" },
                onOpenMovie = { movie -> openMovie(movie.slug) },
            )
            // Falls back to the home screen when no section is resolved.
            "section-list" -> resolvedMovieSection?.also { section ->
                SolneRoMovieSectionListScreen(
                    section = section,
                    onBack = { currentScreen = "home" },
                    onOpenMovie = { movie -> openMovie(movie.slug) },
                )
            } ?: SolneRoHomeScreen(
                state = homeUiState,
                onRefresh = homeViewModel::refresh,
                onOpenMovie = openMovie,
                onOpenTopic = { category ->
                    selectedTopicSlug = category
                    currentScreen = "topic-list"
                },
                onOpenSection = openMovieSection,
                onOpenPage = openPage,
                onOpenSearch = { currentScreen = "search" },
                onOpenDownloads = { currentScreen = "downloads" },
                onOpenSettings = { currentScreen = "settings" },
                authUser = authState.user,
                watchHistory = watchHistory,
            )
            else -> SolneRoHomeScreen(
                state = homeUiState,
                onRefresh = homeViewModel::refresh,
                onOpenMovie = openMovie,
                onOpenTopic = { category ->
                    selectedTopicSlug = category
                    currentScreen = "topic-list"
                },
                onOpenSection = openMovieSection,
                onOpenPage = openPage,
                onOpenSearch = { currentScreen = "search" },
                onOpenDownloads = { currentScreen = "downloads" },
                onOpenSettings = { currentScreen = "settings" },
                authUser = authState.user,
                watchHistory = watchHistory,
            )
        }
    }
}
