package me.solnero.mobile.ui

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import me.solnero.mobile.TestSiteApi
import me.solnero.mobile.data.MovieSection
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Each catalogue screen with its own view model, on the replacement site's data. */
@RunWith(RobolectricTestRunner::class)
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

    private fun shown(title: String) = compose.onAllNodesWithText(title).fetchSemanticsNodes().isNotEmpty()

    // The filter's header is tall: a tall screen keeps the results in view.
    @Config(qualifiers = "w400dp-h2400dp")
    @Test
    fun filterByCountryShowsThatCountrysMoviesFromItsOptions() {
        hostScreen { SolneRoMovieFilterScreen(onBack = {}, onOpenMovie = { opened += it.slug }) }
        compose.waitForText("Zero Gravity")
        compose.onNodeWithText("Quốc gia").performClick()
        compose.waitForText("Hàn Quốc")
        compose.onNodeWithText("Hàn Quốc").performClick()
        compose.onNodeWithText("Áp dụng").performClick()
        compose.waitFor { !shown("Zero Gravity") && shown("Bóng Đêm Seoul") }
        compose.onNodeWithText("Bóng Đêm Seoul").performClick()
        assertEquals(listOf("bong-dem-seoul"), opened)
    }

    @Config(qualifiers = "w400dp-h2400dp")
    @Test
    fun filterLoadsTheNextPageAtTheEndOfTheList() {
        TestSiteApi.server.maxPageSize = 2
        hostScreen { SolneRoMovieFilterScreen(onBack = {}, onOpenMovie = {}) }
        // Newest first: the first page holds two movies, the third comes with the next page.
        compose.waitForText("Rồng Và Kiếm")
    }

    @Test
    fun letterListsTheMoviesStartingWithItAndHashTheOthers() {
        hostScreen { SolneRoAzMoviesScreen(initialKey = "Z", onBack = {}, onOpenMovie = { opened += it.slug }) }
        compose.waitForText("Zero Gravity")
        assertEquals(false, shown("Mùa Thu Hà Nội"))
        compose.onNodeWithText("#").performClick()
        compose.waitFor { shown("Đường Đua Sài Gòn") && !shown("Zero Gravity") }
    }

    @Test
    fun topicShowsItsMovies() {
        hostScreen { SolneRoTopicMoviesScreen(topicSlug = "vu-tru-bao-la", onBack = {}, onOpenMovie = { opened += it.slug }) }
        compose.waitForText("Hành Tinh Cuối Cùng")
        compose.waitForText("Zero Gravity")
        assertEquals(false, shown("Mùa Thu Hà Nội"))
    }

    @Test
    fun sectionListPagesThroughItsQuery() {
        TestSiteApi.server.maxPageSize = 2
        hostScreen {
            SolneRoMovieSectionListScreen(section = MovieSection(heading = "Phim Việt Nam", country = "viet-nam"), onBack = {}, onOpenMovie = { opened += it.slug })
        }
        compose.waitForText("Phim Việt Nam")
        // Four Vietnamese movies at two a page: the last two come with the second page.
        compose.waitFor { listOf("Ẩm Thực Phố Cổ", "Mùa Thu Hà Nội", "Cười Xuyên Việt", "Đường Đua Sài Gòn").all(::shown) }
        assertEquals(false, shown("Zero Gravity"))
    }

    @Test
    fun bilingualListsTheBilingualMovies() {
        hostScreen { SolneRoBilingualMoviesScreen(onBack = {}, onOpenMovie = { opened += it.slug }) }
        compose.waitFor { listOf("Rồng Và Kiếm", "Bóng Đêm Seoul", "Ẩm Thực Phố Cổ").all(::shown) }
        assertEquals(false, shown("Zero Gravity"))
        compose.onNodeWithText("Rồng Và Kiếm").performClick()
        assertEquals(listOf("rong-va-kiem"), opened)
    }
}
