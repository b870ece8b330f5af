package me.solnero.mobile.ui

import androidx.media3.common.ParserException
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import me.solnero.mobile.TestSiteApi
import me.solnero.mobile.data.MovieDetailRepository
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import siteapi.SiteApiServer

/** The rules that playback rests on: PNG-wrapped segments and subtitles. */
@RunWith(RobolectricTestRunner::class)
class PlaybackRulesTest {
    private fun unwrapped(bytes: ByteArray) = PngWrappedSegment.unwrap(bytes).let { it.data.copyOfRange(it.offset, it.offset + it.length) }

    @Test
    fun bothPngLayoutsUnwrapToTheTransportStreamAndAMalformedOneFails() {
        val server = TestSiteApi.server
        val plain = server.segmentBytes("bong-dem-seoul--0--tap-3", "seg0.ts")
        // Layout 1: iTXt payload chunks, one plain and one deflated.
        assertArrayEquals(plain, unwrapped(server.segmentBytes("bong-dem-seoul--0--tap-1", "seg0.png")))
        // Layout 2: the PNG magic, then the stream itself.
        assertArrayEquals(plain, unwrapped(server.segmentBytes("bong-dem-seoul--0--tap-2", "seg0.png")))
        assertTrue(!PngWrappedSegment.startsWithPngMagic(plain))
        val wrapped = server.segmentBytes("bong-dem-seoul--0--tap-1", "seg0.png")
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
        assertEquals("Tạm biệt & hẹn gặp lại", activeMobileSubtitleText(srtCues, 3_000))
        assertEquals("", activeMobileSubtitleText(srtCues, 4_250))
        assertEquals("Một\nHai", activeMobileSubtitleText(parseMobileSubtitleText(vtt, "vtt"), 1_500))
        assertEquals("Dòng một\nDòng hai", activeMobileSubtitleText(parseMobileSubtitleText(ass, "ass"), 5_000))
    }

    @Test
    fun anEpisodesTracksLoadFromTheSite() = runBlocking {
        TestSiteApi.pointAppAt(ApplicationProvider.getApplicationContext())
        val episode = MovieDetailRepository().getMovie("bong-dem-seoul").servers.first().taps.first()
        val loaded = loadMobileSubtitles(episode.subtitles.orEmpty())
        assertEquals("Xin chào.", activeMobileSubtitleText(loaded.primary, 500))
        assertEquals(MobileSubtitleMode.DUAL, normalizeMobileSubtitleMode(MobileSubtitleMode.DUAL, loaded))
        assertEquals(MobileSubtitleMode.OFF, normalizeMobileSubtitleMode(MobileSubtitleMode.DUAL, LoadedMobileSubtitles()))
    }
}
