/*
 * Checks the playback helpers with fixed inputs, plus two cases that read from the test site.
 * These cover unwrapping PNG-wrapped segments, parsing and timing subtitles, reading expiry from
 * protected links, choosing and remembering the route, gating progress saves and picking what a
 * failure does. Most cases are direct calls with expected values, so each assertion also works as
 * a traced example of its rule.
 */
package me.solnero.mobile.ui

import androidx.media3.common.ParserException
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import me.solnero.mobile.TestSiteApi
import me.solnero.mobile.data.MovieDetailRepository
import me.solnero.mobile.data.MovieEpisode
import me.solnero.mobile.data.PLAYBACK_ROUTE_MEMORY_MS
import me.solnero.mobile.data.PlaybackRoute
import me.solnero.mobile.data.PlaybackRouteContext
import me.solnero.mobile.data.nextRouteAttempt
import me.solnero.mobile.data.playbackRouteOrder
import me.solnero.mobile.data.playbackRouteStorage
import me.solnero.mobile.data.protectedHlsRefreshDelayMs
import me.solnero.mobile.data.protectedHlsTokenExpiresAtMs
import me.solnero.mobile.data.readRememberedRoute
import me.solnero.mobile.data.shouldRecordPlaybackProgress
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import siteapi.SiteApiServer

/** The rules that playback rests on: PNG-wrapped segments, subtitles, protected links, routes, progress and failures. */
@RunWith(RobolectricTestRunner::class)
class PlaybackRulesTest {
    /**
     * Unwrap returns a buffer with an offset and length; copying that range gives the bare stream
     * for comparison.
     */
    private fun unwrapped(bytes: ByteArray) = PngWrappedSegment.unwrap(bytes).let { it.data.copyOfRange(it.offset, it.offset + it.length) }

    @Test
    fun bothPngLayoutsUnwrapToTheTransportStreamAndAMalformedOneFails() {
        val server = TestSiteApi.server
        // The plain .ts segment of another episode is the expected stream for both wrapped ones.
        val plain = server.segmentBytes("bong-dem-seoul--0--tap-3", "seg0.ts")
        // Layout 1: iTXt payload chunks, one plain and one deflated.
        assertArrayEquals(plain, unwrapped(server.segmentBytes("bong-dem-seoul--0--tap-1", "seg0.png")))
        // Layout 2: the PNG magic, then the stream itself.
        assertArrayEquals(plain, unwrapped(server.segmentBytes("bong-dem-seoul--0--tap-2", "seg0.png")))
        // The plain stream doesn't begin with the PNG signature.
        assertTrue(!PngWrappedSegment.startsWithPngMagic(plain))
        val wrapped = server.segmentBytes("bong-dem-seoul--0--tap-1", "seg0.png")
        // Half a wrapped file must fail as a media parser error rather than yield partial data.
        assertThrows(ParserException::class.java) { PngWrappedSegment.unwrap(wrapped.copyOf(wrapped.size / 2)) }
    }

    @Test
    fun srtVttAndAssCuesShowAtTheirTimes() {
        val srt = "1\r\n00:00:01,500 --> 00:00:03,000\r\nXin chào\r\n\r\n2\r\n00:00:03,000 --> 00:00:04,250\r\nTạm biệt &amp; hẹn gặp lại\r\n"
        val vtt = "WEBVTT\n\n00:01.000 --> 00:02.000\nMột<br>Hai\n"
        val ass = "[Events]\nFormat: Layer, Start, End, Style, Name, MarginL, MarginR, MarginV, Effect, Text\n" +
            "Dialogue: 0,0:00:05.00,0:00:06.50,Default,,0,0,0,,Dòng một\\NDòng hai\n"
        val srtCues = parseMobileSubtitleText(srt, "srt")
        assertEquals(listOf(1_500L to 3_000L, 3_000L to 4_250L), srtCues.map { it.startMs to it.endMs })
        assertEquals("Xin chào", activeMobileSubtitleText(srtCues, 2_000))
        // At 3 000 ms the first cue has ended and the second starts, so ends are exclusive and
        // starts inclusive; the HTML entity is decoded.
        assertEquals("Tạm biệt & hẹn gặp lại", activeMobileSubtitleText(srtCues, 3_000))
        // At the second cue's end nothing shows, as an empty string.
        assertEquals("", activeMobileSubtitleText(srtCues, 4_250))
        // The VTT line-break tag becomes a newline.
        assertEquals("Một\nHai", activeMobileSubtitleText(parseMobileSubtitleText(vtt, "vtt"), 1_500))
        // The ASS hard break becomes a newline, and 0:00:05.00 starts the cue at 5 000 ms.
        assertEquals("Dòng một\nDòng hai", activeMobileSubtitleText(parseMobileSubtitleText(ass, "ass"), 5_000))
    }

    @Test
    fun anEpisodesTracksLoadFromTheSite() = runBlocking {
        TestSiteApi.pointAppAt(ApplicationProvider.getApplicationContext())
        val episode = MovieDetailRepository().getMovie("bong-dem-seoul").servers.first().taps.first()
        val loaded = loadMobileSubtitles(episode.subtitles.orEmpty())
        assertEquals("Xin chào.", activeMobileSubtitleText(loaded.primary, 500))
        // Dual mode stays with this episode's loaded tracks but falls back to off when none are
        // loaded.
        assertEquals(MobileSubtitleMode.DUAL, normalizeMobileSubtitleMode(MobileSubtitleMode.DUAL, loaded))
        assertEquals(MobileSubtitleMode.OFF, normalizeMobileSubtitleMode(MobileSubtitleMode.DUAL, LoadedMobileSubtitles()))
    }

    @Test
    fun aProtectedLinkIsRenewedThirtySecondsBeforeItsTokenExpires() {
        val link = "https://media.example/proxy_m3u8?t=v1.1700000100.${"a".repeat(64)}"
        // The token's second field is read as seconds and returned in ms: 1700000100 s gives 1 700
        // 000 100 000 ms.
        assertEquals(1_700_000_100_000L, protectedHlsTokenExpiresAtMs(link))
        // An extra query parameter, or a link with no token, gives no expiry.
        assertEquals(null, protectedHlsTokenExpiresAtMs("$link&x=1"))
        assertEquals(null, protectedHlsTokenExpiresAtMs("https://media.example/media/ep/index.m3u8"))
        // 40 s remain before expiry; renewing 30 s early leaves a 10 000 ms delay.
        assertEquals(10_000L, protectedHlsRefreshDelayMs(link, nowMs = 1_700_000_060_000L))
        // An expired token is renewed after the one-second floor.
        assertEquals(1_000L, protectedHlsRefreshDelayMs(link, nowMs = 1_700_000_200_000L))
    }

    @Test
    fun theRouteFollowsTheProbeThenTheRouteThatPlayedForADay() {
        val direct = PlaybackRoute.DIRECT
        val relay = PlaybackRoute.RELAY
        // Without a relay only direct is tried, whatever route was remembered.
        assertEquals(listOf(direct), playbackRouteOrder(null, relay, hasRelay = false))
        // A failed reachability probe puts the relay first.
        assertEquals(listOf(relay, direct), playbackRouteOrder(null, null, hasRelay = true, directReachable = false))
        // A successful probe puts direct first even over a remembered relay.
        assertEquals(listOf(direct, relay), playbackRouteOrder(null, relay, hasRelay = true, directReachable = true))
        // With no probe result, the remembered relay leads.
        assertEquals(listOf(relay, direct), playbackRouteOrder(null, relay, hasRelay = true))
        // A failed route moves on to the next one, and past the last there is none.
        val second = nextRouteAttempt(null, "ep", listOf(relay, direct))!!
        assertEquals(direct, second.route)
        assertEquals(null, nextRouteAttempt(second, "ep", listOf(relay, direct)))
        val storage = playbackRouteStorage(ApplicationProvider.getApplicationContext())
        // Recording that the relay played at time 0 stores it.
        val context = PlaybackRouteContext(null, null).afterRoutePlayed(storage, relay, listOf(direct, relay), nowMs = 0L)
        assertEquals(relay, context.remembered)
        assertEquals(relay, readRememberedRoute(storage, null, nowMs = PLAYBACK_ROUTE_MEMORY_MS))
        // The memory holds through exactly PLAYBACK_ROUTE_MEMORY_MS and is gone one ms later.
        assertEquals(null, readRememberedRoute(storage, null, nowMs = PLAYBACK_ROUTE_MEMORY_MS + 1))
    }

    @Test
    fun progressIsSavedOnlyOnceTheResumePointIsReached() {
        assertTrue(shouldRecordPlaybackProgress(positionMs = 1_000, pendingResumePositionMs = 0, resumeOfferConsumed = false))
        // With a 90 000 ms resume point still pending, progress at 1 000 ms isn't recorded.
        assertFalse(shouldRecordPlaybackProgress(positionMs = 1_000, pendingResumePositionMs = 90_000, resumeOfferConsumed = false))
        // 1 000 ms short of the resume point already counts as reached.
        assertTrue(shouldRecordPlaybackProgress(positionMs = 89_000, pendingResumePositionMs = 90_000, resumeOfferConsumed = false))
        // Once the resume offer is consumed, progress is recorded from any position.
        assertTrue(shouldRecordPlaybackProgress(positionMs = 1_000, pendingResumePositionMs = 90_000, resumeOfferConsumed = true))
    }

    @Test
    fun aFailureRefreshesAProtectedLinkOnceThenTakesTheEmbedThenTheError() {
        // A 403 with the first argument true is answered by refreshing the same episode.
        assertEquals(PlaybackFailureAction.REFRESH_SAME_EPISODE, playbackFailureAction(true, 403, false, true))
        // With the third argument true as well, the same 403 moves on to the embed.
        assertEquals(PlaybackFailureAction.USE_SELECTED_EPISODE_EMBED, playbackFailureAction(true, 403, true, true))
        // With the first argument false, a 503 goes straight to the embed.
        assertEquals(PlaybackFailureAction.USE_SELECTED_EPISODE_EMBED, playbackFailureAction(false, 503, false, true))
        // With the last argument false and no status, only the error is left.
        assertEquals(PlaybackFailureAction.SHOW_ERROR, playbackFailureAction(true, null, false, false))
        // A KKPhim source has no embed to fall back on; another source keeps its embed.
        val episode = MovieEpisode(linkM3u8 = "https://s1.phim1280.tv/ep/index.m3u8", linkEmbed = "https://embed.example/ep")
        // An m3u8 link on this host drops the embed even with an empty source name.
        assertEquals(null, episodePlaybackLinks("", episode).embed)
        // The named source drops the embed on any host.
        assertEquals(null, episodePlaybackLinks("kkphim", episode.copy(linkM3u8 = "https://media.example/ep.m3u8")).embed)
        assertEquals("https://embed.example/ep", episodePlaybackLinks("", episode.copy(linkM3u8 = "https://media.example/ep.m3u8")).embed)
    }
}
