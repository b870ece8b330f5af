package me.solnero.mobile.ui

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.test.core.app.ApplicationProvider
import me.solnero.mobile.HomeViewModel
import me.solnero.mobile.TestSiteApi
import me.solnero.mobile.data.MovieSection
import me.solnero.mobile.data.WatchHistoryItem
import me.solnero.mobile.storeDomainConfigAndRestart
import me.solnero.mobile.domainConfigJson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The home screen with its HomeViewModel, and the bottom navigation. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2400dp")
class HomeScreenTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @get:Rule
    val closesScreens = ClosesHostedScreens()

    private val app = ApplicationProvider.getApplicationContext<Context>()
    private val events = mutableListOf<String>()

    private fun openHome(history: List<WatchHistoryItem> = emptyList(), pointAtSite: Boolean = true) = hostScreen(pointAtSite) {
        val model: HomeViewModel = viewModel()
        val state by model.state.collectAsStateWithLifecycle()
        SolneRoHomeScreen(
            state = state, onRefresh = { model.refresh() },
            onOpenMovie = { events += "movie:$it" }, onOpenTopic = { events += "topic:$it" },
            onOpenSection = { section: MovieSection -> events += "section:${section.heading}" }, onOpenPage = { events += "page:$it" },
            onOpenSettings = { events += "settings" }, onOpenDownloads = { events += "downloads" }, onOpenSearch = { events += "search" },
            watchHistory = history,
        )
    }

    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    // The feed is the first scrollable list; rows inside it scroll sideways.
    private fun scrollTo(text: String) = compose.onAllNodes(hasScrollAction())[0].performScrollToNode(hasText(text))

    @Test
    fun theFeedShowsEachSectionFromTheSiteWithoutAdultMovies() {
        TestSiteApi.pointAppAt(app)
        val history = listOf(WatchHistoryItem(slug = "rong-va-kiem", name = "Rồng Và Kiếm", episode = "Tập 1", watchedSeconds = 600, totalSeconds = 2400))
        openHome(history)
        compose.waitForText("Phim Hot Tuần")
        listOf("Chủ đề nổi bật", "Chào mừng bạn đến với SolneRo!", "Xem tiếp", "Bình luận mới", "Phim song ngữ", "Phim Hàn Quốc mới", "Phim Việt Nam", "SOLNERO")
            .forEach { title -> scrollTo(title); assertTrue(title, shown(title)) }
        assertTrue(compose.onAllNodesWithText("Đêm Cấm").fetchSemanticsNodes().isEmpty())
        assertTrue(compose.onAllNodesWithText("Chủ đề cũ", substring = true, ignoreCase = true).fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun moviesSectionsTopicsLinksAndTheTopBarOpenTheirPages() {
        TestSiteApi.pointAppAt(app)
        openHome()
        compose.waitForText("Phim Hot Tuần")
        compose.onNodeWithContentDescription("Cài đặt").performClick()
        compose.onNodeWithContentDescription("Download").performClick()
        compose.onNodeWithContentDescription("Lịch sử").performClick()
        compose.onNodeWithContentDescription("Tìm kiếm").performClick()
        assertEquals(listOf("settings", "downloads", "page:/lich-su", "search"), events)
        events.clear()
        scrollTo("Phim Hàn Quốc mới")
        scrollTo("PHIM VIỆT ĐẶC SẮC")
        compose.onNodeWithText("PHIM VIỆT ĐẶC SẮC").performClick()
        scrollTo("Liên hệ")
        compose.onNodeWithText("Liên hệ").performClick()
        assertEquals(listOf("topic:phim-viet-dac-sac", "page:/lien-he"), events)
    }

    @Test
    fun aFailedLoadShowsTheErrorAndRetryLoadsAgain() {
        val server = TestSiteApi.pointAppAt(app)
        storeDomainConfigAndRestart(app, domainConfigJson(version = 4_000_000_000_001L, origin = "https://localhost:1"))
        val scenario = openHome(pointAtSite = false)
        compose.waitForText("Chưa tải được nội dung. Hãy kiểm tra kết nối mạng.")
        storeDomainConfigAndRestart(app, server.domainConfigJson())
        scenario.onActivity { ViewModelProvider(it)[HomeViewModel::class.java].refresh() }
        compose.waitForText("Phim Hot Tuần")
    }

    @Test
    fun theBottomNavigationShowsItsTabsAndOpensEach() {
        hostScreen { FloatingBottomNavigation(onOpenPage = { events += it }, selectedPath = "/tim-kiem") }
        // The centre tab has only its icon, described by its name.
        listOf("Trang chủ", "Khám phá", "Lọc phim", "Lịch sử", "Tài khoản").forEach { compose.onNode(hasText(it) or hasContentDescription(it)).performClick() }
        assertEquals(listOf("/", "/tim-kiem", "/loc-phim", "/lich-su", "/tai-khoan"), events)
    }

    @Test
    fun theDrawersLinksAndCloseGoThroughTheirCallbacks() {
        var closes = 0
        hostScreen { SolneRoDrawer(onClose = { closes++ }, onOpenPage = { events += it }) }
        compose.onNodeWithText("Hành động").performClick()
        compose.onNodeWithText("Đăng nhập").performClick()
        compose.onNodeWithContentDescription("Đóng").performClick()
        assertEquals(listOf("/the-loai/hanh-dong", "/dang-nhap"), events)
        assertEquals(1, closes)
    }
}
