/*
 * Runs two requests against the test site. One is an accented keyword search; the other is a
 * favourites request with a stale token, which must fail with 401 and be reported on the session
 * events.
 */
package me.solnero.mobile

import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import me.solnero.mobile.data.AccountRepository
import me.solnero.mobile.data.AuthSessionEvents
import me.solnero.mobile.data.CatalogRepository
import me.solnero.mobile.data.MovieFilters
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException

@RunWith(RobolectricTestRunner::class)
class SiteApiTest {
    /**
     * Each test starts with the app pointed at the test site.
     */
    @Before
    fun pointAppAtSite() {
        TestSiteApi.pointAppAt(ApplicationProvider.getApplicationContext())
    }

    @Test
    fun keywordSearchReturnsTheMatchingMoviesOnly() = runBlocking {
        val page = CatalogRepository().filterMovies(MovieFilters(keyword = "Hà Nội"))
        assertEquals(listOf("mua-thu-ha-noi"), page.items.map { it.slug })
    }

    @Test
    fun staleTokenGets401AndEndsTheSession() = runBlocking {
        val error = runCatching { AccountRepository().getFavorites("stale-token") }.exceptionOrNull()
        // If the call did not fail, error is null and this cast fails the test.
        assertEquals(401, (error as HttpException).code())
        // The stale token is the last one published as invalidated.
        assertEquals("stale-token", AuthSessionEvents.invalidatedTokens.replayCache.last())
    }
}
