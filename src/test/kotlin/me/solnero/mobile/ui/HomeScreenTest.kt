/*
 * Starts the app and checks the home feed's sections, the top bar's search button, recovery after
 * a failed load and the drawer's callbacks. The feed test records a guest watch entry first so the
 * continue-watching row has something to show. The failed-load test stores a domain config
 * pointing at an origin with nothing serving home, waits for the error, stores the test site's
 * config again and calls HomeViewModel.refresh. The drawer is hosted on its own, and its callbacks
 * record into events and a counter.
 */
package me.solnero.mobile.ui

import android.content.Context
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import me.solnero.mobile.HomeViewModel
import kotlinx.coroutines.runBlocking
import me.solnero.mobile.TestSiteApi
import me.solnero.mobile.data.MovieDetailRepository
import me.solnero.mobile.data.WatchHistoryRepository
import me.solnero.mobile.storeDomainConfigAndRestart
import me.solnero.mobile.domainConfigJson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The home screen from the app's start, and the drawer. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2400dp")
class HomeScreenTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @get:Rule
    val closesScreens = ClosesHostedScreens()

    private val app = ApplicationProvider.getApplicationContext<Context>()
    private val events = mutableListOf<String>()

    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    // The feed is the first scrollable list; rows inside it scroll sideways.
    private fun scrollTo(text: String) = compose.onAllNodes(hasScrollAction())[0].performScrollToNode(hasText(text))

    @Test
    fun theFeedShowsEachSectionFromTheSiteWithoutAdultMovies() {
        // The app must point at the test site before the movie is fetched below.
        TestSiteApi.pointAppAt(app)
        // A guest watched Rồng Và Kiếm (the history outlives each test's app, with its last user).
        val movie = runBlocking { MovieDetailRepository().getMovie("rong-va-kiem") }
        WatchHistoryRepository.get(app).run {
            // A null user and token record the entry as a guest's.
            activate(null, null)
            // Ten minutes of a 2,400,000 ms (forty-minute) episode.
            recordProgress(movie, movie.servers[0].taps[0], movie.servers[0], positionMs = 600_000, durationMs = 2_400_000)
        }
        compose.startToHome()
        // Each title is scrolled into view before it is checked, and the title is the failure
        // message, naming any section that is missing.
        listOf("Chủ đề nổi bật", "Chào mừng bạn đến với SolneRo!", "Xem tiếp", "Bình luận mới", "Phim song ngữ", "Phim Hàn Quốc mới", "Phim Việt Nam", "SOLNERO")
            .forEach { title -> scrollTo(title); assertTrue(title, shown(title)) }
        // Neither the adult movie nor the old topic may appear anywhere in the feed.
        assertTrue(compose.onAllNodesWithText("Đêm Cấm").fetchSemanticsNodes().isEmpty())
        assertTrue(compose.onAllNodesWithText("Chủ đề cũ", substring = true, ignoreCase = true).fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun theTopBarsSearchButtonOpensTheSearch() {
        compose.startToHome()
        compose.onNodeWithContentDescription("Tìm kiếm").performClick()
        compose.waitForText("Bạn muốn xem phim gì?")
    }

    @Test
    fun aFailedLoadShowsTheErrorAndRetryLoadsAgain() {
        val server = TestSiteApi.pointAppAt(app)
        storeDomainConfigAndRestart(app, domainConfigJson(version = 4_000_000_000_001L, origin = "https://localhost:1"))
        // Started without pointAtSite, so the broken config stays in force.
        val scenario = startApp(pointAtSite = false)
        // The loader gives up waiting for home after its fallback time.
        compose.waitForText("Chưa tải được nội dung. Hãy kiểm tra kết nối mạng.", timeoutMs = 20_000)
        // The site's own config is stored again before the retry.
        storeDomainConfigAndRestart(app, server.domainConfigJson())
        // Retry goes through the view model's refresh rather than a new start.
        scenario.onActivity { ViewModelProvider(it)[HomeViewModel::class.java].refresh() }
        compose.waitForText("Phim Hot Tuần")
    }

    @Test
    fun theDrawersLinksAndCloseGoThroughTheirCallbacks() {
        // Nothing in the app opens the drawer (no gesture, no button): hosted.
        var closes = 0
        hostScreen { SolneRoDrawer(onClose = { closes++ }, onOpenPage = { events += it }) }
        compose.onNodeWithText("Hành động").performClick()
        compose.onNodeWithText("Đăng nhập").performClick()
        compose.onNodeWithContentDescription("Đóng").performClick()
        // Each link passes its path to onOpenPage in click order; close goes only to onClose.
        assertEquals(listOf("/the-loai/hanh-dong", "/dang-nhap"), events)
        assertEquals(1, closes)
    }
}
