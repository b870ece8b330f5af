/*
 * Builds the home screen. It shows one of three bodies: a loading skeleton, the scrollable movie
 * list, or a full-screen error with a retry button. Over that body it places the top bar, a
 * refresh progress bar and an error banner. The list's scroll state feeds a derived flag that
 * tells the top bar whether the page has scrolled. The drawer holds page links, and each link
 * closes the drawer before it hands the path to the caller.
 */
package me.solnero.mobile.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import me.solnero.mobile.HomeUiState
import me.solnero.mobile.data.AuthUser
import me.solnero.mobile.data.MovieSection
import me.solnero.mobile.data.WatchHistoryItem
import me.solnero.mobile.ui.theme.background
import me.solnero.mobile.ui.theme.primary
import me.solnero.mobile.ui.theme.surfaceSoft
import me.solnero.mobile.ui.theme.textMuted

/**
 * Home screen with a navigation drawer, a top bar that reacts to scrolling,
 * and the movie sections of the loaded payload.
 */
@Composable
fun SolneRoHomeScreen(
    state: HomeUiState,
    onRefresh: () -> Unit,
    onOpenMovie: (String) -> Unit,
    onOpenTopic: (String) -> Unit,
    onOpenSection: (MovieSection) -> Unit,
    onOpenPage: (String) -> Unit,
    onOpenSettings: () -> Unit,
    onOpenDownloads: () -> Unit,
    onOpenSearch: () -> Unit,
    authUser: AuthUser? = null,
    watchHistory: List<WatchHistoryItem> = emptyList(),
) {
    // The drawer starts closed. Because gesturesEnabled is false below, swipes never open or close
    // it, so its state changes only through code.
    val drawerState = rememberDrawerState(DrawerValue.Closed)
    val scope = rememberCoroutineScope()
    val listState = rememberLazyListState()
    // derivedStateOf makes readers recompose only when the boolean flips, not on every scroll
    // pixel. For example, index 0 with offset 50 gives false, offset 81 gives true, and any index
    // above 0 gives true whatever the offset.
    val navbarScrolled by remember {
        derivedStateOf {
            listState.firstVisibleItemIndex > 0 || listState.firstVisibleItemScrollOffset > 80
        }
    }
    val payload = state.payload

    ModalNavigationDrawer(
        drawerState = drawerState,
        gesturesEnabled = false,
        scrimColor = Color.Black.copy(alpha = 0.68f),
        drawerContent = {
            SolneRoDrawer(
                onClose = { scope.launch { drawerState.close() } },
                onOpenPage = { path ->
                    scope.launch {
                        // close() suspends until the drawer animation ends, so onOpenPage runs
                        // only after the drawer is fully closed.
                        drawerState.close()
                        onOpenPage(path)
                    }
                },
            )
        },
    ) {
        Box(modifier = Modifier.fillMaxSize().background(background), contentAlignment = Alignment.TopStart) {
            // The order of these branches matters. The skeleton shows only while loading with no
            // payload. A payload, once present, stays on screen during a refresh or after an
            // error. The full error screen appears only when there is neither a payload nor an
            // initial load.
            when {
                state.loading && payload == null -> HomeLoading()
                payload != null -> LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    state = listState,
                ) {
                    homeListContent(
                        payload,
                        authUser,
                        watchHistory,
                        onOpenMovie,
                        onOpenTopic,
                        onOpenSection,
                        onOpenPage,
                    )
                }
                else -> HomeError(state.errorMessage, onRefresh)
            }

            // The top bar is declared after the body inside the Box, so it draws over the list
            // rather than pushing it down.
            SolneRoTopBar(
                onSettings = onOpenSettings,
                onDownloads = onOpenDownloads,
                onHistory = { onOpenPage("/lich-su") },
                onSearch = onOpenSearch,
                modifier = Modifier.align(Alignment.TopCenter),
                scrolled = navbarScrolled,
            )

            // The bar shows a refresh on top of content that is already visible. Its transparent
            // track means only the moving indicator shows.
            if (state.refreshing) {
                LinearProgressIndicator(
                    modifier = Modifier.fillMaxWidth().align(Alignment.TopCenter),
                    color = primary,
                    trackColor = Color.Transparent,
                )
            }

            // An error that arrives while a payload is shown becomes a banner instead of replacing
            // the list. The 92dp top padding places the banner below the top bar.
            if (state.errorMessage != null && payload != null) {
                Surface(
                    modifier = Modifier
                        .align(Alignment.TopCenter)
                        .padding(start = 16.dp, top = 92.dp, end = 16.dp),
                    shape = RoundedCornerShape(12.dp),
                    color = surfaceSoft,
                ) {
                    // ErrorMessage(state) returns a value that is then invoked here as composable
                    // content for the banner.
                    ErrorMessage(state)()
                }
            }
        }
    }
}

@Composable
private fun HomeLoading() {
    // A single brush is remembered and shared by both skeleton items so they render with the same
    // brush.
    val brush = rememberSkeletonBrush()
    // Scrolling is turned off because the skeleton is a fixed placeholder with exactly two keyed
    // items.
    LazyColumn(
        modifier = Modifier.fillMaxSize().background(background).loadingSkeletonSemantics(),
        userScrollEnabled = false,
    ) {
        item(key = "home-skeleton-hero") {
            skeletonHeroItem(brush)
        }
        item(key = "home-skeleton-section") {
            skeletonSectionItem(brush)
        }
    }
}

@Composable
private fun HomeError(message: String?, onRefresh: () -> Unit) {
    Column(
        modifier = Modifier.fillMaxSize().padding(32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(Icons.Default.Refresh, contentDescription = null, tint = primary, modifier = Modifier.padding(bottom = 14.dp))
        Text("Không tải được trang chủ", color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        // A null message falls back to a fixed default text, so the screen always shows an
        // explanation.
        Text(message ?: "Vui lòng kiểm tra kết nối mạng rồi thử lại.", modifier = Modifier.padding(top = 8.dp), color = textMuted, textAlign = TextAlign.Center)
        // The retry button only calls onRefresh. Which body shows next depends on the state that
        // comes back.
        Surface(onClick = onRefresh, shape = RoundedCornerShape(10.dp), color = primary, modifier = Modifier.padding(top = 18.dp)) {
            Text("Thử lại", Modifier.padding(horizontal = 22.dp, vertical = 11.dp), color = Color.Black, fontWeight = FontWeight.Bold)
        }
    }
}
