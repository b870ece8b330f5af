/*
 * Drives the app under Robolectric from its start to the watch screen and checks its behaviour
 * against the test site's server: which media, playlist and API paths it requests, what the
 * compose tree shows, what the watch history saves, and how orientation, brightness and volume
 * change. Each test reaches playback through watch, then lets the player run with play until a
 * condition holds, and reads server.requests or the history repository. The server and the history
 * are shared by all tests, so setup clears the request log and the three test movies' history, and
 * teardown returns the server settings a test may change.
 */
package me.solnero.mobile.ui

import android.app.Activity
import android.app.Application
import android.content.pm.ActivityInfo
import android.media.AudioManager
import android.media.MediaFormat
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.media3.common.MimeTypes
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.espresso.Espresso
import me.solnero.mobile.MainActivity
import me.solnero.mobile.TestSiteApi
import me.solnero.mobile.TestSiteApi.server
import kotlinx.coroutines.runBlocking
import me.solnero.mobile.data.MovieDetailRepository
import me.solnero.mobile.data.WatchHistoryRepository
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList
import java.time.Duration

/** The watch screen from the app's start, playing the replacement site's streams. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2400dp")
class WatchScreenTest {
    /**
     * The empty rule launches no activity itself; startToHome inside watch starts one, and the
     * rule then works on whatever compose content it shows.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    @get:Rule
    val closesScreens = ClosesHostedScreens()

    private val app = ApplicationProvider.getApplicationContext<Application>()
    // The site first: its certificate is trusted before the app makes its clients.
    private val history = server.let { WatchHistoryRepository.get(app) }

    @Before
    fun giveTheDeviceAnAacDecoder() {
        // Robolectric has no decoders: this one turns each AAC frame into 1024 silent samples.
        ShadowMediaCodec.addDecoder(MimeTypes.AUDIO_AAC, ShadowMediaCodec.CodecConfig(4096, 4096) { input, output ->
            input.position(input.limit())
            // Moving the position to the limit marks the whole input as consumed. The 2048 zero
            // bytes are 1024 samples of 2 bytes each, one channel as listed below.
            output.put(ByteArray(2048))
        })
        // Lists a decoder of that name for AAC at 44 100 Hz, one channel, so a lookup in the codec
        // list can find it; addDecoder above only gives it its behaviour.
        ShadowMediaCodecList.addCodec(
            MediaCodecInfoBuilder.newBuilder().setName(MimeTypes.AUDIO_AAC).setIsEncoder(false).setCapabilities(
                MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                    .setMediaFormat(MediaFormat.createAudioFormat(MimeTypes.AUDIO_AAC, 44_100, 1)).build(),
            ).build(),
        )
        // The server object outlives each test, so without this, requested() and the counts would
        // also see earlier tests' requests.
        server.requests.clear()
        // Clearing here as well as in teardown means a test that stopped early cannot leave a
        // saved position, which would change the button label from "Xem phim".
        forgetWatchedMovies()
    }

    /** The history lives as long as the process: what these tests watch is forgotten before and after. */
    private fun forgetWatchedMovies() =
        history.history.value.filter { it.slug in listOf("bong-dem-seoul", "cuoi-xuyen-viet", "mua-thu-ha-noi") }.forEach(history::remove)

    /**
     * Restores every server setting a test here changes: protected-link lifetime to 120, 3
     * segments, and no unavailable or relayed episodes.
     */
    @After
    fun putTheSiteBack() {
        server.protectedLinkTtlSeconds = 120
        server.segmentCount = 3
        server.unavailableEpisodes.clear()
        server.relayedEpisodes.clear()
        forgetWatchedMovies()
    }

    /**
     * Fetching the nodes gives an empty list when nothing matches, where onNodeWithText would
     * fail, so this can be used inside wait conditions.
     */
    private fun shown(text: String, substring: Boolean = false) =
        compose.onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty()

    /** Runs the app while the player plays: the clock moves and the player's threads get time. */
    private fun play(timeoutMs: Long = 30_000, condition: () -> Boolean) = compose.waitUntil(timeoutMs) {
        // Each poll moves the paused main looper's clock on by 50 ms and runs whatever falls due;
        // waitUntil keeps calling this block until the condition holds or the timeout passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        // Real time for threads outside the main looper, which idleFor does not run.
        Thread.sleep(2)
        condition()
    }

    /**
     * Matches by suffix, so the recorded entry may carry anything before the path; the prefix
     * still tells "/media/", "/relay/" and "/embed/" apart.
     */
    private fun requested(path: String) = server.requests.any { it.endsWith(path) }

    /** Start → search → the movie's detail → "Xem phim" (or "Xem tiếp" with a saved position). */
    private fun watch(query: String, title: String, play: String = "Xem phim"): ActivityScenario<MainActivity> = compose.startToHome().also {
        // The scenario of startToHome is what watch returns, so tests can reach the activity's
        // views and window.
        compose.openFromSearch(query, title)
        // The detail is loaded from the server, so the button is waited for before the click.
        compose.waitForText(play)
        compose.onNodeWithText(play).performClick()
        // With substring matching, "Đang xem:" confirms the watch screen for any episode; tests
        // then check which one.
        compose.waitForText("Đang xem:", substring = true)
    }

    private inline fun <reified T : View> ActivityScenario<MainActivity>.view(): T? {
        var found: T? = null
        // onActivity runs the block on the main thread before returning, so found is set by the
        // time it is read.
        onActivity { activity -> found = activity.window.decorView.find(T::class.java) }
        return found
    }

    private fun <T> View.find(type: Class<T>): T? {
        // Depth-first in child order: the view itself is tested first, and the first match found
        // is returned; a view that is not a ViewGroup and does not match gives null.
        if (type.isInstance(this)) return type.cast(this)
        return (this as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { group.getChildAt(it).find(type) } }
    }

    @Test
    fun anEpisodePlaysItsPngWrappedStreamWithItsSubtitles() {
        watch("seoul", "Bóng Đêm Seoul")
        compose.onNodeWithText("Đang xem: Tập 1").assertExists()
        // The SRT and VTT tracks both load, so both lines show (dual) as the stream moves on.
        play { shown("Chúng ta bắt đầu nhé.\nChúng ta bắt đầu nhé.") }
        // The first segment of episode 1 on server index 0 was fetched under its .png name.
        assertTrue(requested("/media/bong-dem-seoul--0--tap-1/seg0.png"))
        // Picking one track leaves a single line, so "Hẹn gặp lại!" is looked for without the
        // doubled form.
        compose.onNodeWithText("Phụ đề Việt").performClick()
        play { shown("Hẹn gặp lại!") }
        compose.onNodeWithText("Tắt phụ đề").performClick()
        // The line must disappear once subtitles are off, so the wait is for its absence.
        compose.waitFor { !shown("Hẹn gặp lại!") }
    }

    @Test
    fun theEndOfAnEpisodeSavesItsProgressAndPlaysTheNext() {
        watch("xuyen", "Cười Xuyên Việt")
        compose.onNodeWithText("Đang xem: Tập 1").assertExists()
        // Nothing is clicked: episode 2 must start on its own when episode 1 ends.
        play { shown("Đang xem: Tập 2") }
        // The history is read after the switch, so the progress saved at the end of episode 1 is
        // the one checked.
        val saved = history.history.value.first { it.slug == "cuoi-xuyen-viet" }
        assertTrue(saved.watchedSeconds >= 5)
        play { requested("/media/cuoi-xuyen-viet--0--tap-2/seg0.ts") }
    }

    @Test
    fun withAutoPlayOffAnEpisodeWaitsAtItsStart() {
        watch("seoul", "Bóng Đêm Seoul")
        // The switches: Auto Next, Auto Play, lights off.
        compose.onAllNodes(isToggleable())[1].performClick()
        // Episode 1 is chosen again after the switch, so it starts under Auto Play off, and its
        // first subtitle line is known.
        compose.onNodeWithText("Tập 2").performClick()
        compose.waitForText("Đang xem: Tập 2")
        compose.onNodeWithText("Tập 1").performClick()
        compose.waitForText("Đang xem: Tập 1")
        // The first line shows even while the episode waits at its start.
        play { shown("Xin chào.\nXin chào.") }
        // Playing, the second line comes within 200 turns; this episode stays at its first.
        var turns = 0
        // The wait ends either at the line or at turn 400, twice the 200 a playing episode needs
        // (400 × 50 ms = 20 s of looper time), so the assertion below tells which one ended it.
        play { ++turns >= 400 || shown("Chúng ta bắt đầu nhé.", substring = true) }
        assertFalse(shown("Chúng ta bắt đầu nhé.", substring = true))
    }

    @Test
    fun aSavedPositionResumesWhereItStopped() {
        server.segmentCount = 10
        // Comes before the repository is used, so the fetch below goes to the test server.
        TestSiteApi.pointAppAt(app)
        val movie = runBlocking { MovieDetailRepository().getMovie("cuoi-xuyen-viet") }
        // A saved position of 10 000 of 20 000 ms makes the detail offer "Xem tiếp Tập 1" instead
        // of "Xem phim".
        history.recordProgress(movie, movie.servers[0].taps[0], movie.servers[0], positionMs = 10_000, durationMs = 20_000)
        watch("xuyen", "Cười Xuyên Việt", play = "Xem tiếp Tập 1")
        // Halfway through 10 segments numbered 0 to 9 is seg5 when they are equal in length;
        // resuming there means seg0 is never fetched.
        play { requested("/media/cuoi-xuyen-viet--0--tap-1/seg5.ts") }
        assertFalse(requested("/media/cuoi-xuyen-viet--0--tap-1/seg0.ts"))
    }

    @Test
    fun aProtectedLinkIsRenewedBeforeItExpires() {
        // The token lasts 31 s: the app asks for a new link once fewer than 30 s remain.
        server.protectedLinkTtlSeconds = 31
        watch("seoul", "Bóng Đêm Seoul")
        compose.onNodeWithText("Tập 4").performClick()
        compose.waitForText("Đang xem: Tập 4")
        // By the rule above, a 31 s token falls below 30 s left after about 1 s, so a new playback
        // URL is asked for early in playback.
        play { requested("/phim/episodes/bong-dem-seoul--0--tap-4/playback-url") }
        play { requested("/media/bong-dem-seoul--0--tap-4/seg0.ts") }
    }

    @Test
    fun aFailedStreamFallsBackToTheEmbedThenOffersAnotherServer() {
        // The source of episode 3 is down: its stream fails and its embed page plays instead.
        server.unavailableEpisodes += "bong-dem-seoul--0--tap-3"
        val scenario = watch("seoul", "Bóng Đêm Seoul")
        compose.onNodeWithText("Tập 3").performClick()
        // The WebView is added only after the stream fails, so its appearance is the sign of the
        // fallback.
        play { scenario.view<WebView>() != null }
        val web = scenario.view<WebView>()!!
        assertEquals("${server.origin}/embed/bong-dem-seoul--0--tap-3", shadowOf(web).lastLoadedUrl)
        // The embed page's video reports through the bridge: 12 s of 60 s is saved.
        val bridge = shadowOf(web).getJavascriptInterface("SolneRoProgress") as EmbeddedProgressBridge
        bridge.report(12.0, 60.0, false)
        // 12.0 of 60.0 seconds reported from the page must reach the history as 12 whole seconds.
        compose.waitFor { history.history.value.firstOrNull { it.slug == "bong-dem-seoul" }?.watchedSeconds == 12L }
        // When the embed fails too, the error offers the other servers.
        bridge.playbackFailed()
        compose.waitForText(PlaybackFailureMessage)
        compose.onNodeWithText("Chọn máy chủ khác").performClick()
        // Once the offer is shown the server's name appears more than once; the test waits for the
        // second node and clicks it.
        compose.waitFor { compose.onAllNodesWithText("Thuyết Minh #1").fetchSemanticsNodes().size > 1 }
        compose.onAllNodesWithText("Thuyết Minh #1")[1].performClick()
        // Choosing a server from the error goes to its episode 1: the next request is for
        // bong-dem-seoul--1--tap-1, server index 1, not tap-3 of index 0 that failed.
        compose.waitForText("Đang xem: Tập 1")
        play { requested("/media/bong-dem-seoul--1--tap-1/seg0.ts") }
        assertFalse(shown(PlaybackFailureMessage))
    }

    @Test
    fun withTheSourceDownTheProbeSendsTheStreamThroughTheRelay() {
        server.relayedEpisodes += "cuoi-xuyen-viet--0--tap-1"
        server.unavailableEpisodes += "cuoi-xuyen-viet--0--tap-1"
        watch("xuyen", "Cười Xuyên Việt")
        // Both settings are on, so the source stays down and the segments must come from
        // "/relay/".
        play { requested("/relay/cuoi-xuyen-viet--0--tap-1/seg0.ts") }
        // The viewer's country was asked for, and the source was probed once, not played.
        assertTrue(requested("/api/viewer-country"))
        // Exactly one playlist request: more would mean the app tried to play the source rather
        // than only probe it.
        assertEquals(1, server.requests.count { it.endsWith("/media/cuoi-xuyen-viet--0--tap-1/index.m3u8") })
    }

    @Test
    fun anotherServerKeepsTheEpisodeAndAnEmbedOnlyEpisodePlaysInTheWebView() {
        val scenario = watch("seoul", "Bóng Đêm Seoul")
        compose.onNodeWithText("Tập 2").performClick()
        compose.waitForText("Đang xem: Tập 2")
        // The first node with this name; unlike the error offer above, switching here keeps
        // episode 2.
        compose.onAllNodesWithText("Thuyết Minh #1")[0].performClick()
        compose.waitFor { scenario.view<WebView>() != null }
        compose.onNodeWithText("Đang xem: Tập 2").assertExists()
        // Server index 1 gives episode 2 only as an embed page, so the WebView loads it.
        assertEquals("${server.origin}/embed/bong-dem-seoul--1--tap-2", shadowOf(scenario.view<WebView>()!!).lastLoadedUrl)
    }

    @Test
    fun fullscreenTurnsTheScreenAndTheAspectModeFillsItThenBackLeavesIt() {
        val scenario = watch("xuyen", "Cười Xuyên Việt")
        var before = 0
        // Kept so the test can check that leaving fullscreen returns this exact orientation.
        scenario.onActivity { before = it.requestedOrientation }
        compose.onNodeWithContentDescription("Toàn màn hình").performClick()
        compose.waitFor { compose.onAllNodes(hasContentDescription("Thoát toàn màn hình")).fetchSemanticsNodes().isNotEmpty() }
        scenario.onActivity { assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, it.requestedOrientation) }
        // The surface height in landscape before the aspect mode changes, the value the wait below
        // compares against.
        val wide = scenario.view<SurfaceView>()!!.height
        // The control may be below the visible part of the screen, so it is scrolled into view
        // first.
        compose.onNodeWithText("Toàn khung").performScrollTo().performClick()
        compose.waitFor { scenario.view<SurfaceView>()!!.height > wide }
        // The first Back only leaves fullscreen: the watch screen stays, and the orientation
        // returns to its earlier value.
        Espresso.pressBack()
        compose.waitForText("Đang xem:", substring = true)
        scenario.onActivity { assertEquals(before, it.requestedOrientation) }
        // Leaves the watch screen for the detail, whose button is "Xem phim" or "Xem tiếp …"
        // depending on whether progress was saved.
        compose.onNodeWithText("Chi tiết phim").performClick()
        compose.waitFor { shown("Xem phim") || shown("Xem tiếp", substring = true) }
    }

    @Test
    fun dragsChangeTheBrightnessOnTheLeftAndTheVolumeOnTheRightUntilTheScreenIsLeft() {
        val scenario = watch("xuyen", "Cười Xuyên Việt")
        var host: PlaybackGestureHost? = null
        // The host is kept once found, so dragUp can use it inside onActivity.
        compose.waitFor { scenario.view<PlaybackGestureHost>()?.also { host = it } != null }
        /** An upward drag over a good part of the player, at [across] of its width. */
        fun dragUp(across: Float) = scenario.onActivity {
            val view = host!!
            val x = view.width * across
            // Starting at 60% of the height and moving up 40% ends at 20%; for a 1000 px tall
            // view, from 600 to 200 px.
            val start = view.height * 0.6f
            val down = SystemClock.uptimeMillis()
            listOf(
                MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, start, 0),
                MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, x, start - view.height * 0.1f, 0),
                MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_MOVE, x, start - view.height * 0.4f, 0),
                MotionEvent.obtain(down, down + 150, MotionEvent.ACTION_UP, x, start - view.height * 0.4f, 0),
            ).forEach { view.dispatchTouchEvent(it) }
        }
        // A sideways swipe gives the stream back to the scrolling parents once it leaves the slop.
        scenario.onActivity {
            val view = host!!
            // The flags are private, so they are read by reflection from the view's direct parent.
            fun parentsMayTakeTheStream() = ViewGroup::class.java.getDeclaredField("mGroupFlags")
                .apply { isAccessible = true }.getInt(view.parent) and 0x80000 == 0
            val (y, down) = view.height * 0.5f to SystemClock.uptimeMillis()
            view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, view.width * 0.3f, y, 0))
            // Right after the touch-down the host keeps the parents from taking the stream.
            assertFalse(parentsMayTakeTheStream())
            // A move of 40% of the width sideways, with no vertical change, so it goes past the
            // slop.
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, view.width * 0.7f, y, 0))
            assertTrue(parentsMayTakeTheStream())
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, view.width * 0.7f, y, 0))
        }
        dragUp(0.3f)
        // A drag on the left sets a window brightness of its own; the window's default is
        // negative, meaning no override.
        scenario.onActivity { activity -> assertTrue(activity.window.attributes.screenBrightness > 0f) }
        compose.waitForText("Độ sáng", substring = true)
        val audio = app.getSystemService(AudioManager::class.java)!!
        // The volume before the drag, so the check below needs no fixed starting value.
        val volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC)
        dragUp(0.7f)
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > volume)
        compose.waitForText("Âm lượng", substring = true)
        compose.onNodeWithContentDescription("Quay lại").performClick()
        compose.waitFor { shown("Xem phim") || shown("Xem tiếp", substring = true) }
        // Leaving the screen must give the window back a negative brightness, so the system
        // setting applies again.
        scenario.onActivity { activity: Activity -> assertTrue(activity.window.attributes.screenBrightness < 0f) }
    }

    @Test
    fun thirtySecondsOfPlaybackCountOneViewOfTheMovie() {
        // 20 segments keep the episode playing long enough to reach 30 seconds of playback.
        server.segmentCount = 20
        val before = server.views("mua-thu-ha-noi")
        watch("ha noi", "Mùa Thu Hà Nội")
        // The view count is polled for up to 60 000 ms, since 30 seconds of playback must pass
        // first.
        play(60_000) { server.views("mua-thu-ha-noi") != before }
        // Exactly one more view, so the app counted the movie once and not once per report.
        assertEquals(before!! + 1, server.views("mua-thu-ha-noi"))
        assertNotEquals(0, server.requests.count { it.endsWith("/movie-views/app") })
    }
}
