/*
 * Checks the pure rules behind the detail screen: how episodeBatches groups episodes and labels
 * each group, how episodeBatchIndex finds the group for a slug, how detailVisibleEpisodes filters
 * and orders episodes, and how sortComments orders comments. Test data is built directly from data
 * classes, with no screen or site involved.
 */
package me.solnero.mobile.ui

import me.solnero.mobile.data.MovieComment
import me.solnero.mobile.data.MovieEpisode
import me.solnero.mobile.sortComments
import org.junit.Assert.assertEquals
import org.junit.Test

/** The rules that the detail screen's episodes and comments rest on. */
class DetailRulesTest {
    /**
     * Slugs come from the names, lowercased with spaces turned into hyphens, so "Tập 61" becomes
     * "tập-61" as looked up below.
     */
    private fun episodes(vararg names: String) = names.map { MovieEpisode(name = it, slug = it.lowercase().replace(' ', '-')) }

    @Test
    fun episodesBatchByThirtyLabelledByTheirNumbers() {
        val batches = episodeBatches(episodes(*Array(65) { "Tập ${it + 1}" }))
        // Sixty-five episodes at thirty a batch make 30, 30 and 5.
        assertEquals(listOf("1–30", "31–60", "61–65"), batches.map { it.label })
        assertEquals(listOf("Tập 7"), episodeBatches(episodes("Tập 7")).map { it.label })
        // Names without numbers fall back to their positions.
        assertEquals(listOf("1–2"), episodeBatches(episodes("Full", "Trailer")).map { it.label })
        assertEquals(2, episodeBatchIndex(batches, "tập-61"))
        // An unknown slug falls back to the first batch.
        assertEquals(0, episodeBatchIndex(batches, "khong-co"))
    }

    @Test
    fun episodeQueryFiltersAndNewestFirstReverses() {
        val list = episodes("Tập 1", "Tập 2", "Tập 12")
        // " 1" matches "Tập 1" and "Tập 12" but not "Tập 2".
        assertEquals(listOf("Tập 1", "Tập 12"), detailVisibleEpisodes(list, " 1", newestFirst = false).map { it.displayName })
        assertEquals(listOf("Tập 12", "Tập 2", "Tập 1"), detailVisibleEpisodes(list, "", newestFirst = true).map { it.displayName })
        // Matching ignores case.
        assertEquals(listOf("Tập 2"), detailVisibleEpisodes(list, "tập 2", newestFirst = true).map { it.displayName })
    }

    @Test
    fun commentsPinnedFirstThenNewest() {
        val comments = listOf(
            MovieComment(id = "old", createdAt = "2026-12-01T00:00:00Z"),
            MovieComment(id = "pinned", createdAt = "2026-11-01T00:00:00Z", isPinned = true),
            MovieComment(id = "new", createdAt = "2026-12-10T00:00:00Z"),
        )
        // Pinned comes first though it is the oldest; the rest follow newest first.
        assertEquals(listOf("pinned", "new", "old"), comments.sortComments().map { it.id })
    }
}
