/*
 * Drives the whole app from launch: the loader, home, the update dialog, bottom navigation, detail
 * and watch screens, session handling, history sync timing, analytics, outside links, the visitor
 * heartbeat and forced updates. Most tests go through startToHome, which waits past the loader and
 * dismisses the update dialog the test site offers. A test that changes the shared server's
 * appVersion restores it in finally. Analytics are caught by a Robolectric shadow of
 * FirebaseAnalytics that keeps events in a static list, which the analytics test clears first.
 */
package me.solnero.mobile.ui

import android.app.Application
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import androidx.lifecycle.ViewModelProvider
import androidx.test.espresso.Espresso
import me.solnero.mobile.AuthViewModel
import com.google.firebase.analytics.FirebaseAnalytics
import kotlinx.coroutines.runBlocking
import me.solnero.mobile.TestSiteApi
import me.solnero.mobile.data.AuthRepository
import me.solnero.mobile.data.SolneRoServices
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/** The app from its start: MainActivity, the launch loader, the update dialog and navigation. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2400dp")
class MainActivityTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @get:Rule
    val closesScreens = ClosesHostedScreens()

    private val app = ApplicationProvider.getApplicationContext<Application>()

    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    /**
     * Returns the scenario from startApp, so callers can move its lifecycle once home is showing.
     */
    private fun startToHome() = startApp().also {
        compose.waitForText("Phim Hot Tuần")
        // The site offers build 27, so the update dialog follows the loader.
        compose.waitForText("Đã có phiên bản mới 1.1.19")
        compose.onNodeWithText("Để sau").performClick()
        // Later finders would also match text inside the dialog, so the test waits until it is
        // gone.
        compose.waitFor { !shown("Đã có phiên bản mới 1.1.19") }
    }

    /**
     * Matches either the label or the content description, whichever the tab exposes.
     */
    private fun tab(name: String) = compose.onNode(hasText(name) or hasContentDescription(name)).performClick()

    @Test
    fun startShowsTheLoaderThenHomeFromTheSiteThenTheUpdate() {
        // The clock is paused so the first frame can be checked while the loader is still up.
        compose.mainClock.autoAdvance = false
        startApp()
        compose.mainClock.advanceTimeByFrame()
        // The loader shows the logo, found by its content description.
        compose.onNodeWithContentDescription("SolneRo").assertExists()
        compose.mainClock.autoAdvance = true
        compose.waitForText("Bản cập nhật sửa lỗi phát video.")
        // By the time the update text shows, the loader has gone.
        assertTrue(compose.onAllNodes(hasContentDescription("SolneRo")).fetchSemanticsNodes().isEmpty())
        compose.onNodeWithText("Cập nhật").performClick()
        // The update button starts a view intent for the APK link; nextStartedActivity takes it
        // off Robolectric's list.
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertTrue(opened.dataString!!.endsWith("/uploads/app/solnero-1.1.19.apk"))
        compose.onNodeWithText("Để sau").performClick()
        compose.waitForText("Phim Hot Tuần")
    }

    @Test
    fun theBottomNavigationReachesSearchFilterHistoryAndTheLoginModal() {
        startToHome()
        tab("Khám phá")
        compose.waitForText("Bạn muốn xem phim gì?")
        tab("Lọc phim")
        compose.waitForText("Áp dụng")
        tab("Lịch sử")
        compose.waitForText("Lịch sử xem")
        compose.accountTab().performClick()
        compose.waitForText("TÀI KHOẢN")
        compose.onNodeWithContentDescription("Đóng").performClick()
        tab("Trang chủ")
        compose.waitForText("Phim Hot Tuần")
    }

    @Test
    fun aMovieOpensItsDetailThenWatchAndBackReturns() {
        startToHome()
        // openFromSearch goes through the search screen, which the last back is expected to return
        // to.
        compose.openFromSearch("ha noi", "Mùa Thu Hà Nội")
        compose.waitForText("Xem phim")
        compose.onNodeWithText("Xem phim").performClick()
        compose.waitForText("Đang xem", substring = true)
        compose.onNodeWithContentDescription("Quay lại").performClick()
        compose.waitForText("Xem phim")
        compose.onNodeWithContentDescription("Quay lại").performClick()
        // Back from the detail returns to the search screen that opened it.
        compose.waitFor { shown("Mùa Thu Hà Nội") || shown("Bạn muốn xem phim gì?") }
    }

    @Test
    fun aScreenKeepsItsScrollWhenTheUserComesBackToIt() {
        startToHome()
        // Scrolls home down to the contact link; the check below fails if home came back scrolled
        // to the top.
        compose.onAllNodes(hasScrollAction())[0].performScrollToNode(hasText("Liên hệ"))
        tab("Khám phá")
        compose.waitForText("Bạn muốn xem phim gì?")
        tab("Trang chủ")
        compose.waitForText("Liên hệ")
        compose.onNodeWithText("Liên hệ").assertIsDisplayed()
    }

    @Test
    fun aSignedInStartSyncsHistoryAndOpensTheAccountMenu() {
        val session = TestSiteApi.signIn(app, "minhanh", "matkhau123")
        AuthRepository().persistSession(app, session)
        // What the site holds for the user (other tests change it).
        val onSite = runBlocking { SolneRoServices.api.getWatchHistory("Bearer ${session.accessToken}") }.data!!.items.first().movie.name
        startToHome()
        // The top bar's history button.
        compose.onAllNodesWithContentDescription("Lịch sử")[0].performClick()
        compose.waitForText(onSite)
        // Signed in, the tab shows the user's avatar above its label.
        compose.onNodeWithText("Tài khoản").performClick()
        compose.waitForText("Minh Anh", substring = true)
    }

    @Test
    fun aSessionTheSiteRejectsOpensTheLoginModal() {
        val session = TestSiteApi.signIn(app, "minhanh", "matkhau123")
        // One added character makes the site reject the token.
        AuthRepository().persistSession(app, session.copy(accessToken = session.accessToken + "x"))
        val scenario = startApp()
        // The login modal's heading appears.
        compose.waitForText("TÀI KHOẢN")
        // The session ends: the app's auth state and the stored session are cleared.
        scenario.onActivity { assertNull(ViewModelProvider(it)[AuthViewModel::class.java].state.value.user) }
        assertNull(AuthRepository().restoreSession(app))
    }

    @Test
    fun aSignedInUsersHistorySyncsWhenTheAppStopsAndEveryTwoMinutes() {
        val session = TestSiteApi.signIn(app, "minhanh", "matkhau123")
        AuthRepository().persistSession(app, session)
        val server = TestSiteApi.server
        // Counts the history fetches the test server has seen.
        fun syncs() = server.requests.count { it == "GET /phim/history/me" }
        val scenario = startToHome()
        compose.waitFor { syncs() > 0 }
        val beforeStop = syncs()
        // Moving to CREATED stops the activity, which must trigger a sync.
        scenario.moveToState(Lifecycle.State.CREATED)
        compose.waitFor { syncs() > beforeStop }
        scenario.moveToState(Lifecycle.State.RESUMED)
        // Once the start's syncs have settled, two minutes bring the next one.
        compose.mainClock.advanceTimeBy(5_000)
        Thread.sleep(500)
        val settled = syncs()
        // Two minutes on the paused clock.
        compose.mainClock.advanceTimeBy(120_000)
        compose.waitFor { syncs() > settled }
    }

    @Test
    @Config(shadows = [RecordedAnalytics::class], instrumentedPackages = ["com.google.firebase.analytics"])
    fun screenViewsAreLoggedAndTheWatchScreenLogsItsEpisodeAndSourceChanges() {
        // The list is static and outlives each test.
        RecordedAnalytics.events.clear()
        startToHome()
        compose.waitFor { RecordedAnalytics.screens().any { it.startsWith("Trang chủ") } }
        tab("Khám phá")
        compose.waitFor { RecordedAnalytics.screens().any { it.startsWith("Tìm kiếm") } }
        compose.onNode(hasSetTextAction()).performTextInput("seoul")
        compose.waitForText("Bóng Đêm Seoul")
        compose.onNodeWithText("Bóng Đêm Seoul").performClick()
        compose.waitFor { RecordedAnalytics.screens().any { it.startsWith("Chi tiết Bóng Đêm Seoul") } }
        compose.waitForText("Xem phim")
        compose.onNodeWithText("Xem phim").performClick()
        compose.waitFor { RecordedAnalytics.screens().any { it.startsWith("Xem Bóng Đêm Seoul - Tập 1") } }
        // The first node with that name switches away from the source the player started on.
        compose.onAllNodesWithText("Thuyết Minh #1")[0].performClick()
        compose.waitFor { RecordedAnalytics.events.any { (name, params) -> name == "player_source_change" && params.getString("from_source") == "Vietsub #1" } }
    }

    /** Keeps what the app logs to Firebase Analytics, which can't send it from here. */
    @Implements(FirebaseAnalytics::class)
    class RecordedAnalytics {
        /**
         * Stands in for the real logEvent; a null params becomes an empty Bundle, so screens() and
         * the lookups above can read every entry.
         */
        @Implementation
        fun logEvent(name: String, params: Bundle?) {
            events += name to (params ?: Bundle())
        }

        companion object {
            /**
             * Events may be added while a test iterates the list; a CopyOnWriteArrayList does not
             * throw ConcurrentModificationException then.
             */
            val events: MutableList<Pair<String, Bundle>> = java.util.concurrent.CopyOnWriteArrayList()

            /**
             * The names of screen_view events, skipping any that have none.
             */
            fun screens() = events.filter { it.first == FirebaseAnalytics.Event.SCREEN_VIEW }.mapNotNull { it.second.getString(FirebaseAnalytics.Param.SCREEN_NAME) }
        }
    }

    @Test
    fun aLinkToAPathTheAppDoesNotKnowOpensInTheBrowser() {
        val session = TestSiteApi.newUser(app, "link.reader")
        // The notification links to a path the app has no screen for.
        TestSiteApi.server.notify("link.reader", "movie", "Sự kiện Giáng sinh", "/su-kien/giang-sinh")
        compose.openAccountPage(session, "Thông báo")
        compose.waitForText("Sự kiện Giáng sinh")
        compose.onNodeWithText("Sự kiện Giáng sinh").performClick()
        // Peeking leaves the intent in place; the next line takes it and checks the full URL on
        // the server's origin.
        compose.waitFor { shadowOf(app).peekNextStartedActivity()?.action == Intent.ACTION_VIEW }
        assertEquals("${TestSiteApi.server.origin}/su-kien/giang-sinh", shadowOf(app).nextStartedActivity.dataString)
    }

    @Test
    fun theActiveVisitorHeartbeatReachesTheSiteWhileResumed() {
        // Ids seen before the start, so only a new visitor passes the wait.
        val before = TestSiteApi.server.activeVisitorIds()
        startApp()
        compose.waitFor { (TestSiteApi.server.activeVisitorIds() - before).isNotEmpty() }
    }

    @Test
    fun aForcedUpdateCanNotBeDismissed() {
        val server = TestSiteApi.server
        val offered = server.appVersion
        // A copy of the offered version with forceUpdate set; the original is kept to restore.
        server.appVersion = offered + ("forceUpdate" to true)
        try {
            startApp()
            compose.waitForText("Cập nhật")
            // A forced update shows no way to put it off.
            assertTrue(!shown("Để sau"))
            // Back does not dismiss the dialog either.
            Espresso.pressBackUnconditionally()
            compose.waitForIdle()
            assertTrue(shown("Cập nhật"))
        } finally {
            server.appVersion = offered
        }
    }
}
