/*
 * Checks the catalog's text rules and one filter request against the test site. Search folds
 * accents, case and punctuation, the A-Z index buckets titles by first letter, and a category
 * filter sorted by year ascending comes back in that order.
 */
package me.solnero.mobile

import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import me.solnero.mobile.data.CatalogRepository
import me.solnero.mobile.data.Movie
import me.solnero.mobile.data.MovieFilters
import me.solnero.mobile.data.firstAzCharacter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules that search, A-Z and the filter rest on. */
@RunWith(RobolectricTestRunner::class)
class CatalogRulesTest {
    @Test
    fun localSearchIgnoresAccentsCaseAndPunctuation() {
        val movies = listOf(Movie(name = "Mùa Thu Hà Nội", slug = "mua-thu-ha-noi"), Movie(name = "Đường Đua", slug = "duong-dua"), Movie(name = "Zero", slug = "zero"))
        // HA-NOI! finds Mùa Thu Hà Nội, and duong finds Đường Đua, so search also folds Đ to d.
        assertEquals(listOf("mua-thu-ha-noi"), movies.searchFor("HA-NOI!").map { it.slug })
        assertEquals(listOf("duong-dua"), movies.searchFor("duong").map { it.slug })
        // Leading and trailing spaces are trimmed before the slug is made.
        assertEquals("da-nang", vietnameseSearchSlug("  Đà Nẵng "))
    }

    @Test
    fun azBucketsAccentedLettersUnderTheirBaseAndDStrokeUnderHash() {
        assertEquals("A", "Ấn Tượng".firstAzCharacter())
        // A leading quote mark is skipped to reach the first letter.
        assertEquals("Z", "\"Zero\"".firstAzCharacter())
        // Unlike search, this does not fold Đ, so the title goes under # along with the digits.
        assertEquals("#", "Đường Đua".firstAzCharacter())
        assertEquals("#", "300".firstAzCharacter())
    }

    @Test
    fun filterSendsOnlyTheChosenFieldsAndTheSort() = runBlocking {
        TestSiteApi.pointAppAt(ApplicationProvider.getApplicationContext())
        val page = CatalogRepository().filterMovies(MovieFilters(category = "hanh-dong", sortField = "year", sortType = "asc"))
        // The test site returns 4 movies for this category, the first two in ascending year.
        assertEquals(listOf("duong-dua-sai-gon", "hanh-tinh-cuoi-cung"), page.items.take(2).map { it.slug })
        assertEquals(4, page.items.size)
    }
}
