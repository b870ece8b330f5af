package me.solnero.mobile.ui

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import me.solnero.mobile.TestSiteApi
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import kotlin.math.abs
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Each catalogue screen with its own view model, on the replacement site's data. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2400dp")
class CatalogScreensTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @get:Rule
    val closesScreens = ClosesHostedScreens()
    private val opened = mutableListOf<String>()

    @After
    fun fullPages() {
        TestSiteApi.server.maxPageSize = 100
    }

    private fun feed() = compose.onAllNodes(hasScrollAction())[0]

    /** The "Xem tất cả" on the home row of that title (the nearest one down the feed). */
    private fun seeAll(title: String) {
        feed().performScrollToNode(hasText(title))
        val row = compose.onAllNodesWithText(title)[0].fetchSemanticsNode().boundsInRoot.center.y
        val links = compose.onAllNodesWithText("Xem tất cả")
        links[links.fetchSemanticsNodes().indices.minBy { abs(links[it].fetchSemanticsNode().boundsInRoot.center.y - row) }].performClick()
    }

    private fun shown(title: String) = compose.onAllNodesWithText(title).fetchSemanticsNodes().isNotEmpty()

    // The filter's header is tall: a tall screen keeps the results in view.
    @Config(qualifiers = "w400dp-h2400dp")
    @Test
    fun filterByCountryShowsThatCountrysMoviesFromItsOptions() {
        compose.startToHome()
        compose.onNode(hasText("Lọc phim") or hasContentDescription("Lọc phim")).performClick()
        compose.waitForText("Zero Gravity")
        compose.onNodeWithText("Quốc gia").performClick()
        compose.waitForText("Hàn Quốc")
        compose.onNodeWithText("Hàn Quốc").performClick()
        compose.onNodeWithText("Áp dụng").performClick()
        compose.waitFor { !shown("Zero Gravity") && shown("Bóng Đêm Seoul") }
        compose.onNodeWithText("Bóng Đêm Seoul").performClick()
        compose.waitForText("Diễn viên", substring = true)
    }

    @Config(qualifiers = "w400dp-h2400dp")
    @Test
    fun filterLoadsTheNextPageAtTheEndOfTheList() {
        TestSiteApi.server.maxPageSize = 2
        compose.startToHome()
        compose.onNode(hasText("Lọc phim") or hasContentDescription("Lọc phim")).performClick()
        // Newest first: the first page holds two movies, the third comes with the next page.
        compose.waitForText("Rồng Và Kiếm")
    }

    @Test
    fun letterListsTheMoviesStartingWithItAndHashTheOthers() {
        // Only a site link with "az=" leads here, and no screen of the app shows one: hosted.
        hostScreen { SolneRoAzMoviesScreen(initialKey = "Z", onBack = {}, onOpenMovie = { opened += it.slug }) }
        compose.waitForText("Zero Gravity")
        assertEquals(false, shown("Mùa Thu Hà Nội"))
        compose.onNodeWithText("#").performClick()
        compose.waitFor { shown("Đường Đua Sài Gòn") && !shown("Zero Gravity") }
    }

    @Test
    fun topicShowsItsMovies() {
        compose.startToHome()
        feed().performScrollToNode(hasText("Vũ trụ bao la", ignoreCase = true))
        compose.onNodeWithText("Vũ trụ bao la", ignoreCase = true).performClick()
        compose.waitForText("Hành Tinh Cuối Cùng")
        compose.waitForText("Zero Gravity")
        assertEquals(false, shown("Mùa Thu Hà Nội"))
    }

    @Test
    fun sectionListPagesThroughItsQuery() {
        TestSiteApi.server.maxPageSize = 2
        compose.startToHome()
        seeAll("Phim Việt Nam")
        compose.waitForText("Phim Việt Nam")
        // Four Vietnamese movies at two a page: the last two come with the second page.
        compose.waitFor { listOf("Ẩm Thực Phố Cổ", "Mùa Thu Hà Nội", "Cười Xuyên Việt", "Đường Đua Sài Gòn").all(::shown) }
        assertEquals(false, shown("Zero Gravity"))
    }

    @Test
    fun bilingualListsTheBilingualMovies() {
        compose.startToHome()
        seeAll("Phim song ngữ")
        compose.waitFor { listOf("Rồng Và Kiếm", "Bóng Đêm Seoul", "Ẩm Thực Phố Cổ").all(::shown) }
        assertEquals(false, shown("Zero Gravity"))
        compose.onNodeWithText("Rồng Và Kiếm").performClick()
        compose.waitForText("Diễn viên", substring = true)
    }
}
