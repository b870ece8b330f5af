/*
 * Checks how local and site watch history are merged, and how a polled TV pairing is merged into
 * the current one.
 */
package me.solnero.mobile

import me.solnero.mobile.data.TvPairing
import me.solnero.mobile.data.WatchHistoryItem
import me.solnero.mobile.data.isCurrentTvPairingRequest
import me.solnero.mobile.data.mergeTvPairing
import me.solnero.mobile.data.mergeWatchHistory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

/** The rules that the history sync and the TV pairing poll rest on. */
class HistoryAndPairingRulesTest {
    /**
     * History entries default to episode tap-1 and not pending sync.
     */
    private fun item(slug: String, at: Long, pending: Boolean = false, episode: String = "tap-1") =
        WatchHistoryItem(slug = slug, name = slug, episodeSlug = episode, watchedAt = at, pendingSync = pending)

    @Test
    fun theSitesHistoryWinsUnlessALocalChangeIsNewerAndNotYetSent() {
        val remote = listOf(item("a", 100, episode = "tap-2"), item("b", 200))
        val local = listOf(item("a", 150, pending = true, episode = "tap-3"), item("b", 150, pending = true), item("c", 300))
        // For a, the pending local entry at 150 beats the site's 100, so tap-3 stays. For b, the
        // site's 200 beats the pending local 150. c exists only locally and is not pending, so it
        // is dropped. Newest first gives b, then a.
        val merged = mergeWatchHistory(local, remote)
        assertEquals(listOf("b", "a"), merged.map { it.slug })
        assertEquals("tap-3", merged.single { it.slug == "a" }.episodeSlug)
        assertEquals(200L, merged.single { it.slug == "b" }.watchedAt)
    }

    @Test
    fun aPolledPairingKeepsItsCodeOnlyForTheSameId() {
        val current = TvPairing(id = "p1", code = "123456", status = "pending")
        // A poll with the same id keeps the code the poll lacks; a different id drops it, and a
        // reply for another id is not treated as current.
        assertEquals("123456", mergeTvPairing(current, TvPairing(id = "p1", status = "connected")).code)
        assertEquals(null, mergeTvPairing(current, TvPairing(id = "p2", status = "pending")).code)
        assertFalse(isCurrentTvPairingRequest(TvPairing(id = "p2"), "p1"))
    }
}
