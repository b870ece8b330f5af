/*
 * Checks the home feed's rules: which movies are hidden, how slider rows are paged from the test
 * site, when continue watching is offered and where resume starts, and which sections home builds
 * when no slider row arrives.
 */
package me.solnero.mobile

import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import me.solnero.mobile.data.CatalogRepository
import me.solnero.mobile.data.HomeRepository
import me.solnero.mobile.data.Movie
import me.solnero.mobile.data.Taxonomy
import me.solnero.mobile.data.safeResumePositionMs
import me.solnero.mobile.data.shouldOfferContinue
import me.solnero.mobile.data.visibleMovies
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules that the home feed rests on. */
@RunWith(RobolectricTestRunner::class)
class HomeRulesTest {
    private val app = ApplicationProvider.getApplicationContext<android.content.Context>()

    @Test
    fun homeListsDropAdultMoviesAndNamelessOnes() {
        val movies = listOf(
            Movie(name = "Hay", slug = "hay"),
            Movie(name = "Cấm", slug = "cam", category = listOf(Taxonomy(name = "Phim 18+", slug = "phim-18"))),
            Movie(name = "Cấm 2", slug = "cam-2", categories = listOf("Adult")),
            Movie(name = "", slug = "khong-ten"),
        )
        assertEquals(listOf("hay"), movies.visibleMovies().map { it.slug })
    }

    @Test
    fun sliderRowsArePagedUntilTheSiteHasNoMore() {
        TestSiteApi.pointAppAt(app)
        val rows = runBlocking { CatalogRepository().homepageSliderSections() }
        // The test site serves 7 slider rows across its pages, the last with heading Điểm cao.
        assertEquals(7, rows.size)
        assertEquals("Điểm cao", rows.last().heading)
    }

    @Test
    fun continueWatchingOffersOnlyStartedUnfinishedMovies() {
        // With 100 seconds in total, 4 watched is too early and 96 too late, while 95 is still
        // offered.
        assertFalse(shouldOfferContinue(watchedSeconds = 4, totalSeconds = 100))
        assertTrue(shouldOfferContinue(watchedSeconds = 95, totalSeconds = 100))
        assertFalse(shouldOfferContinue(watchedSeconds = 96, totalSeconds = 100))
        // With no total known, 5000 seconds resume at 5,000,000 ms unchanged; with a total, 60 of
        // 100 resume at 60 s.
        assertEquals(5_000_000L, safeResumePositionMs(watchedSeconds = 5_000, totalSeconds = 0))
        assertEquals(60_000L, safeResumePositionMs(watchedSeconds = 60, totalSeconds = 100))
    }

    @Test
    fun withNoSliderRowsHomeFallsBackToItsOwnSections() {
        val server = TestSiteApi.pointAppAt(app)
        // The website's origin is out of reach, so no slider row comes; the API is the site's.
        val json = server.domainConfigJson(4_000_000_000_002L).replace(""""webBaseUrl":"${server.origin}"""", """"webBaseUrl":"https://localhost:1"""")
        storeDomainConfigAndRestart(app, json)
        val payload = runBlocking { HomeRepository().loadHome() }
        assertEquals(listOf("Mới cập nhật", "Phim bộ", "Phim lẻ"), payload.sections.map { it.heading })
        // The second section holds series only.
        assertTrue(payload.sections[1].items.all { it.type == "series" })
    }
}
