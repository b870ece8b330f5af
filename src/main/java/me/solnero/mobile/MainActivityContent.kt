/*
 * Builds the app's root Compose screen from four view models, the watch history repository and a
 * set of saveable strings that act as navigation state: the current screen name plus the selected
 * movie, episode, section, topic, key and page. Effects started here drive the launch loader,
 * session expiry, crash reporting sync, analytics, a visitor heartbeat while resumed, and periodic
 * history sync. Navigation callbacks rewrite that state, and MainScreenContent draws whatever
 * currentScreen names. Bottom navigation, launch loader, login modal, account menu and update
 * dialog are layered over it. Helpers get State refs rather than values, so they read the latest
 * value when they run.
 */
package me.solnero.mobile

import android.content.res.Configuration
import android.os.SystemClock
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.saveable.rememberSaveableStateHolder
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.google.firebase.analytics.FirebaseAnalytics
import kotlinx.coroutines.delay
import me.solnero.mobile.data.ActiveVisitorTracker
import me.solnero.mobile.data.MovieSection
import me.solnero.mobile.data.MovieViewReporter
import me.solnero.mobile.data.WatchHistoryRepository
import me.solnero.mobile.ui.SolneRoAccountMenu
import me.solnero.mobile.ui.SolneRoAppUpdateDialog
import me.solnero.mobile.ui.SolneRoLaunchLoader
import me.solnero.mobile.ui.SolneRoLoginModal
import me.solnero.mobile.ui.FloatingBottomNavigation

// Launch loader times, shared with LaunchMinimumDelay and LaunchForcedExit.
internal const val HomeLaunchLoaderDelayMs = 1_200L
/**
 * Upper bound, counted from the first composition, after which the loader is asked to dismiss
 * whether or not the home data has arrived.
 */
internal const val LaunchLoaderFallbackTimeoutMs = 8_000L

/**
 * Remembers one MainActivityContent per activity and invokes it at once, so its composable body
 * becomes part of the caller's composition.
 */
@Composable
internal fun MainContent(activity: MainActivity) = remember(activity) { MainActivityContent(activity) }()

internal class MainActivityContent(private val activity: MainActivity) {
    @Composable
    operator fun invoke() {
        val homeViewModel: HomeViewModel = viewModel()
        // Both the State ref and a delegated value are kept: the value is read in this
        // composition, and the ref goes to effects and helpers that must see later values without
        // being restarted.
        val homeStateRef = homeViewModel.state.collectAsStateWithLifecycle()
        val homeState by homeStateRef
        val authViewModel: AuthViewModel = viewModel()
        val authStateRef = authViewModel.state.collectAsStateWithLifecycle()
        val authState by authStateRef
        val accountPagesViewModel: AccountPagesViewModel = viewModel()
        val accountPagesStateRef = accountPagesViewModel.state.collectAsStateWithLifecycle()
        val accountPagesState by accountPagesStateRef
        val appUpdateViewModel: AppUpdateViewModel = viewModel()
        val appUpdateState by appUpdateViewModel.state.collectAsStateWithLifecycle()
        val firebaseAnalytics = remember { FirebaseAnalytics.getInstance(activity) }
        val configuration = LocalConfiguration.current
        val watchHistoryRepository = remember { WatchHistoryRepository.get(activity) }
        val watchHistoryRef = watchHistoryRepository.history.collectAsStateWithLifecycle()
        val watchHistory by watchHistoryRef
        // Timestamp of the first composition; the home-loading effect subtracts it to work out how
        // much of the minimum loader time is left.
        val launchLoaderStartedAt = remember { SystemClock.elapsedRealtime() }
        // True while the launch loader is drawn. The home-loading effect clears it when a payload
        // exists, and so does the loader's own finish callback after dismissal was requested.
        val keepLaunchLoaderRef = remember { mutableStateOf(true) }
        var keepLaunchLoader by keepLaunchLoaderRef
        // Asks the loader to finish by itself. It is set when home loading ends without a payload,
        // or by the fallback timeout.
        var launchLoaderDismissRequested by remember { mutableStateOf(false) }
        // First non-blank of id, username and email identifies the signed-in user
        val currentUserId = authState.user?.let { user -> user.id.takeIf(String::isNotBlank) ?: user.username.takeIf(String::isNotBlank) ?: user.email.takeIf(String::isNotBlank) }
        // Route name of the visible screen; rememberSaveable keeps it across activity recreation,
        // and a blank value is reset to "home" by an effect below.
        val currentScreenRef = rememberSaveable { mutableStateOf("home") }
        var currentScreen by currentScreenRef
        val selectedMovieSlugRef = rememberSaveable { mutableStateOf("") }
        var selectedMovieSlug by selectedMovieSlugRef
        val selectedMovieAnalyticsTitleRef = rememberSaveable { mutableStateOf("") }
        var selectedMovieAnalyticsTitle by selectedMovieAnalyticsTitleRef
        // Screen to return to from detail. openMovie overwrites it only when leaving a non-detail,
        // non-watch screen, so chained movie openings still return to the original list.
        val detailReturnScreenRef = rememberSaveable { mutableStateOf("home") }
        var detailReturnScreen by detailReturnScreenRef
        val selectedSectionHeadingRef = rememberSaveable { mutableStateOf("") }
        var selectedSectionHeading by selectedSectionHeadingRef
        // Held with plain remember, so it is null after recreation; activeSection then rebuilds
        // the section from the saved heading.
        val selectedSectionRef = remember { mutableStateOf<MovieSection?>(null) }
        var selectedSection by selectedSectionRef
        val selectedTopicSlugRef = rememberSaveable { mutableStateOf("") }
        var selectedTopicSlug by selectedTopicSlugRef
        val selectedEpisodeSlugRef = rememberSaveable { mutableStateOf("") }
        var selectedEpisodeSlug by selectedEpisodeSlugRef
        val selectedEpisodeAnalyticsTitleRef = rememberSaveable { mutableStateOf("") }
        var selectedEpisodeAnalyticsTitle by selectedEpisodeAnalyticsTitleRef
        val selectedServerNameRef = rememberSaveable { mutableStateOf("") }
        var selectedServerName by selectedServerNameRef
        val selectedAzKeyRef = rememberSaveable { mutableStateOf("") }
        var selectedAzKey by selectedAzKeyRef
        val selectedFooterPageSlugRef = rememberSaveable { mutableStateOf("") }
        var selectedFooterPageSlug by selectedFooterPageSlugRef
        val showLoginModalRef = rememberSaveable { mutableStateOf(false) }
        var showLoginModal by showLoginModalRef
        val showAccountMenuRef = rememberSaveable { mutableStateOf(false) }
        var showAccountMenu by showAccountMenuRef
        // Not saveable, and cleared by the currentScreen effect whenever the screen is not
        // "watch".
        val playerFullscreenRequestedRef = remember { mutableStateOf(false) }
        var playerFullscreenRequested by playerFullscreenRequestedRef

        // Keeps saveable UI state separately for each screenStateKey, so going back to the same
        // key restores that screen's saved state.
        val saveableStateHolder = rememberSaveableStateHolder()
        // Restarts whenever keepLaunchLoader flips, so system bars are applied again once the
        // loader is gone.
        LaunchedEffect(keepLaunchLoader) { applySystemBars(activity, keepLaunchLoaderRef) }
        // Fullscreen is cleared before restoreSystemBars runs, so that helper reads the cleared
        // flag through its ref.
        LaunchedEffect(currentScreen) {
            if (currentScreen != "watch") {
                playerFullscreenRequested = false
            }
            restoreSystemBars(currentScreenRef, playerFullscreenRequestedRef, activity)
        }
        // Keyed on Unit, so it runs once for as long as this composition lives.
        LaunchedEffect(Unit) { restoreSessionAndCheckUpdate(authViewModel, activity, appUpdateViewModel) }
        LaunchedEffect(authState.sessionExpired) { handleSessionExpiry(authStateRef, showLoginModalRef) }
        // Example: if loading ends 500 ms after launch, remaining is 1200 - 500 = 700 and the
        // effect waits 700 ms; at 1500 ms remaining is negative and there is no wait. With no
        // payload the loader is asked to dismiss itself; with one it is removed directly.
        LaunchedEffect(homeState.loading) {
            if (!homeState.loading) {
                val remaining = HomeLaunchLoaderDelayMs - (SystemClock.elapsedRealtime() - launchLoaderStartedAt)
                if (remaining > 0L) delay(remaining)
                if (homeState.payload == null) launchLoaderDismissRequested = true else keepLaunchLoader = false
            }
        }
        // Fallback: eight seconds after the first composition, dismissal is requested even if home
        // loading never finished.
        LaunchedEffect(Unit) {
            delay(LaunchLoaderFallbackTimeoutMs)
            launchLoaderDismissRequested = true
        }
        // Reruns on each change of the signed-in user's id, including the change to null on
        // sign-out.
        LaunchedEffect(authState.user?.id) { authCrashlyticsSync(accountPagesViewModel, authStateRef) }
        LaunchedEffect(currentScreen) { if (currentScreen.isBlank()) currentScreen = "home" }
        // Reruns whenever the loaded profile object changes.
        LaunchedEffect(accountPagesState.profile) { profileReplaceUser(accountPagesStateRef, authViewModel, activity, authStateRef) }
        // History is activated for the current owner, signed out included.
        LaunchedEffect(currentUserId, authState.accessToken) { activateWatchHistory(watchHistoryRepository, currentUserId, authStateRef) }
        val lifecycleOwner = LocalLifecycleOwner.current
        val activeVisitorTracker = remember { ActiveVisitorTracker(activity) }
        val movieViewReporter = remember { MovieViewReporter.create(activity, activity.lifecycleScope) }
        // Restarted when the screen, user id or token changes. repeatOnLifecycle runs the
        // heartbeat only while RESUMED and cancels it on pause.
        LaunchedEffect(lifecycleOwner, currentScreen, authState.user?.id, authState.accessToken) {
            lifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                activeVisitorHeartbeat(activeVisitorTracker, authStateRef, currentScreenRef)
            }
        }
        // The observer effect is disposed and created again if the lifecycle owner or repository
        // changes.
        DisposableEffect(
            lifecycleOwner,
            watchHistoryRepository,
            effect = lifecycleObserverEffect(lifecycleOwner, authViewModel, activity, watchHistoryRepository),
        )
        // Refreshes history when the screen or the owner changes; the helper reads the screen
        // through its ref.
        LaunchedEffect(currentScreen, currentUserId) { refreshWatchHistory(watchHistoryRepository, currentScreenRef) }
        LaunchedEffect(currentUserId, authState.accessToken) {
            // Syncs every 120 000 ms (2 minutes), restarting the count when the user or token
            // changes; it also runs when currentUserId is null.
            while (true) {
                delay(120_000)
                watchHistoryRepository.refresh()
            }
        }
        // Every movie shown on the home screen, once per slug
        val homeMovies = remember(homeState.payload) {
            // Order is hero, latest, bilingual, then section items, and distinctBy keeps the first
            // occurrence of each slug. The list is empty while there is no payload.
            homeState.payload?.let { payload ->
                (payload.heroMovies + payload.latestMovies + payload.bilingualMovies + payload.sections.flatMap { it.items })
                    .distinctBy { it.slug }
            }.orEmpty()
        }

        // Rebuilt when any selection changes. A blank saved movie title falls back to the name of
        // the home movie with the same slug, or an empty string.
        val analyticsContext = remember(
            currentScreen,
            selectedMovieSlug,
            selectedMovieAnalyticsTitle,
            selectedEpisodeSlug,
            selectedEpisodeAnalyticsTitle,
            selectedSectionHeading,
            selectedTopicSlug,
            selectedAzKey,
            selectedFooterPageSlug,
            homeMovies
        ) {
            MobileAnalyticsContext(
                currentScreen,
                selectedMovieAnalyticsTitle.ifBlank {
                    homeMovies.firstOrNull { it.slug == selectedMovieSlug }?.name ?: ""
                },
                selectedMovieSlug,
                selectedEpisodeAnalyticsTitle,
                selectedEpisodeSlug,
                selectedSectionHeading,
                selectedTopicSlug,
                selectedAzKey,
                selectedFooterPageSlug
            )
        }
        // Keyed on the context's screenIdentity(), so logging runs again only when that value
        // changes, not on every rebuild of analyticsContext.
        LaunchedEffect(analyticsContext.screenIdentity()) {
            logCurrentScreen(currentScreenRef)
            logScreenView(firebaseAnalytics, currentScreenRef, analyticsContext, selectedMovieSlugRef, selectedEpisodeSlugRef)
        }

        // Example: opening a movie from "search" records "search" as the return screen; opening a
        // second movie from detail keeps "search". Episode selection is cleared so detail starts
        // without one.
        val openMovie: (String) -> Unit = { slug ->
            if (currentScreen != "detail" && currentScreen != "watch") {
                detailReturnScreen = currentScreen
            }
            selectedMovieSlug = slug
            selectedMovieAnalyticsTitle = homeMovies.firstOrNull { it.slug == slug }?.name.orEmpty()
            selectedEpisodeSlug = ""
            selectedEpisodeAnalyticsTitle = ""
            currentScreen = "detail"
        }
        // Both the object and its heading are stored; only the heading survives recreation.
        val openMovieSection: (MovieSection) -> Unit = { section ->
            selectedSection = section
            selectedSectionHeading = section.heading
            currentScreen = "section-list"
        }
        // Resolution order: the in-memory section, then the home payload section with the saved
        // heading, then, for the "Phim Hot Tuần" heading only, a section built from hero plus
        // latest movies deduplicated by slug; otherwise null.
        val activeSection = selectedSection
            ?: homeState.payload?.sections?.firstOrNull { section -> section.heading == selectedSectionHeading }
            ?: if (selectedSectionHeading == "Phim Hot Tuần") {
                homeState.payload?.let { payload ->
                    MovieSection(
                        heading = "Phim Hot Tuần",
                        sliderUi = "rankedSkew",
                        items = (payload.heroMovies + payload.latestMovies).distinctBy { it.slug },
                        isHot = true
                    )
                }
            } else {
                null
            }

        // Rebuilt each composition from state refs; it handles the paths that openPage does not
        // match itself.
        val openPageLink = OpenPageLinkHandler(openMovie, activity, showAccountMenuRef, selectedEpisodeSlugRef, selectedServerNameRef, currentScreenRef, selectedAzKeyRef, selectedFooterPageSlugRef, authStateRef, showLoginModalRef)
        // Closes the account menu first. "/tai-khoan" opens the login modal when signed out and
        // the menu otherwise; "/phim/<slug>" opens that movie. The cleanup after the when reads
        // the new currentScreen, so going to "/" clears episode, server, key and page selections.
        val openPage: (String) -> Unit = { path ->
            showAccountMenu = false
            when (path) {
                "/" -> currentScreen = "home"
                "/tim-kiem" -> currentScreen = "search"
                "/loc-phim" -> currentScreen = "filter"
                "/lich-su" -> currentScreen = "history"
                "/tai-khoan" -> if (authState.user == null) showLoginModal = true else showAccountMenu = true
                "account-profile", "favorites", "notifications", "movie-requests", "utility-settings" -> currentScreen = path
                else -> if (path.startsWith("/phim/")) openMovie(path.removePrefix("/phim/")) else openPageLink(path)
            }
            if (currentScreen != "watch") {
                selectedEpisodeSlug = ""
                selectedServerName = ""
            }
            if (currentScreen != "az-list") selectedAzKey = ""
            if (currentScreen != "footer-page") selectedFooterPageSlug = ""
        }
        // Tab to highlight. An open account menu wins, and account subpages map to "/tai-khoan".
        // Other screens give null, which is passed on as an empty string.
        val currentTopLevelScreen = when {
            showAccountMenu -> "/tai-khoan"
            currentScreen == "home" -> "/"
            currentScreen == "search" -> "/tim-kiem"
            currentScreen == "filter" -> "/loc-phim"
            currentScreen == "history" -> "/lich-su"
            currentScreen in setOf("account-profile", "favorites", "notifications", "movie-requests", "utility-settings") -> "/tai-khoan"
            else -> null
        }
        // Hidden while fullscreen is requested, and on the watch screen in landscape; in portrait,
        // watch keeps the bar.
        val showBottomNavigation = !playerFullscreenRequested &&
            (currentScreen != "watch" ||
            configuration.orientation != Configuration.ORIENTATION_LANDSCAPE)

        Box(Modifier.fillMaxSize()) {
            // Built from the screen and its selections, so, for example, two different movie
            // detail screens keep separate saved state.
            val screenStateKey = screenSaveableStateKey(
                currentScreen,
                selectedMovieSlug,
                selectedSectionHeading,
                selectedTopicSlug,
                selectedAzKey,
                selectedFooterPageSlug
            )
            // A new MainScreenContent is created with the state refs and callbacks and invoked
            // inside the provider for the current key.
            saveableStateHolder.SaveableStateProvider(screenStateKey) {
                MainScreenContent(
                    currentScreenRef, activity, openMovie, openPage, homeMovies, activeSection, selectedTopicSlugRef,
                    openMovieSection, watchHistoryRepository, showLoginModalRef, detailReturnScreenRef,
                    selectedMovieAnalyticsTitleRef, selectedEpisodeSlugRef, selectedEpisodeAnalyticsTitleRef,
                    selectedServerNameRef, selectedAzKeyRef, selectedFooterPageSlugRef, authStateRef,
                    accountPagesStateRef, accountPagesViewModel, homeStateRef, homeViewModel, watchHistoryRef,
                    selectedMovieSlugRef, playerFullscreenRequestedRef, movieViewReporter
                )()
            }
            if (showBottomNavigation) {
                FloatingBottomNavigation(
                    openPage,
                    authState.user,
                    currentTopLevelScreen.orEmpty(),
                    Modifier.align(Alignment.BottomCenter)
                )
            }
            // Drawn last in the Box, so it covers both content and navigation until its callback
            // clears keepLaunchLoader.
            if (keepLaunchLoader) {
                SolneRoLaunchLoader(
                    launchLoaderDismissRequested,
                    { keepLaunchLoader = false },
                    Modifier.fillMaxSize()
                )
            }
        }

        // Closing the modal only clears the flag; sign-in itself goes through authViewModel.
        if (showLoginModal) SolneRoLoginModal({ showLoginModal = false }, authViewModel)
        // The menu shows only while a user exists, even if showAccountMenu is still true. Logout
        // closes the menu before calling the view model.
        authState.user?.let { user ->
            if (showAccountMenu) {
                SolneRoAccountMenu(
                    user,
                    { showAccountMenu = false },
                    { screen -> openPage(screen) },
                    {
                        showAccountMenu = false
                        authViewModel.logout(activity)
                    }
                )
            }
        }
        // An available update dialog is held back until the launch loader is gone.
        if (!keepLaunchLoader) {
            appUpdateState.update?.let { update ->
                SolneRoAppUpdateDialog(update, OpenUpdateDownload(update, activity), DismissUpdate(appUpdateViewModel))
            }
        }
    }
}
