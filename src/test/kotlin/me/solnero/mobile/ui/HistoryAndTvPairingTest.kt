/*
 * Covers the watch history screen and the TV pairing screen. The history test seeds a local entry
 * through WatchHistoryRepository, starts the app signed in, checks the merged list on screen and
 * in the repository, then follows a removal through to the site's history API. The pairing tests
 * open the pairing page from the account menu, create a code and play the TV's part by posting the
 * copied code to the test server. One test shortens the server's pairing lifetime and puts it back
 * in a finally block, since the server object is shared by every test.
 */
package me.solnero.mobile.ui

import android.content.ClipboardManager
import android.content.Context
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import me.solnero.mobile.TestSiteApi
import me.solnero.mobile.data.AuthRepository
import me.solnero.mobile.data.MovieDetailRepository
import me.solnero.mobile.data.SolneRoServices
import me.solnero.mobile.data.WatchHistoryRepository
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The history screen on WatchHistoryRepository, and the TV pairing screen on its view model. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2400dp")
class HistoryAndTvPairingTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @get:Rule
    val closesScreens = ClosesHostedScreens()

    private val app = ApplicationProvider.getApplicationContext<Context>()

    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun historyMergesTheSiteOpensAndRemovesForGood() {
        val session = TestSiteApi.signIn(app, "minhanh", "matkhau123")
        val repository = WatchHistoryRepository.get(app)
        // Activated for this user before anything is recorded, so the entry below lands in this
        // user's history.
        repository.activate(session.user.id, session.accessToken)
        // Watched here: newer than the site's entry.
        val movie = runBlocking { MovieDetailRepository().getMovie("zero-gravity") }
        val server = movie.servers.first()
        // Ten minutes (600,000 ms) into a 7,920,000 ms film.
        repository.recordProgress(movie, server.taps.first(), server, positionMs = 600_000, durationMs = 7_920_000)
        // The stored session makes the app start signed in.
        AuthRepository().persistSession(app, session)
        compose.startToHome()
        // The top bar's history button.
        compose.onAllNodesWithContentDescription("Lịch sử")[0].performClick()
        compose.waitFor { shown("Rồng Và Kiếm") && shown("Zero Gravity") }
        // The local entry is newer, so it leads, and the site's entry follows.
        assertEquals(listOf("zero-gravity", "rong-va-kiem"), repository.history.value.map { it.slug })
        compose.onNodeWithText("Zero Gravity").performClick()
        compose.waitForText("Diễn viên", substring = true)
        compose.onNodeWithContentDescription("Quay lại").performClick()
        compose.waitForText("Rồng Và Kiếm")
        // Index 1 is the second row, the entry for rong-va-kiem by the order asserted above.
        compose.onAllNodesWithContentDescription("Xóa khỏi lịch sử")[1].performClick()
        compose.waitFor { !shown("Rồng Và Kiếm") }
        // The removal reaches the site after the row goes, so the site's list is polled.
        compose.waitFor { runBlocking { SolneRoServices.api.getWatchHistory("Bearer ${session.accessToken}") }.data?.items.orEmpty().none { it.movie.slug == "rong-va-kiem" } }
        // The repository is refreshed from the site so the check below shows the removed entry
        // does not come back.
        repository.refresh()
        // The local progress has also reached the site by this point.
        compose.waitFor { runBlocking { SolneRoServices.api.getWatchHistory("Bearer ${session.accessToken}") }.data?.items.orEmpty().any { it.movie.slug == "zero-gravity" } }
        assertTrue(repository.history.value.none { it.slug == "rong-va-kiem" })
    }

    @Test
    fun tvPairingAsksForLoginWhenSignedOut() {
        // Signed out, the app's menu has no way here (its link opens the login modal): hosted.
        var logins = 0
        // With no user or token the screen asks for login through its callback.
        hostScreen { SolneRoTvPairingScreen(user = null, accessToken = null, onBack = {}, onRequestLogin = { logins++ }) }
        compose.waitForText("Đăng nhập để kết nối TV")
        // The login request is made exactly once.
        assertEquals(1, logins)
    }

    @Test
    fun aCodeIsCopiedPolledUntilTheTvConnectsAndTheTvCanBeSignedOut() {
        // A fresh account has no TV signed in yet, which the last step relies on.
        compose.openAccountPage(TestSiteApi.newUser(app, "tv.owner"), "Lấy mã TV")
        compose.waitForText("Tạo mã")
        compose.onNodeWithText("Tạo mã").performClick()
        compose.waitForText("Sao chép")
        // The expiry line shows once the code has been created in full, before it is copied.
        compose.waitFor { compose.onAllNodesWithText("Mã có hiệu lực đến", substring = true).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Sao chép").performClick()
        // The copy button puts the code on the system clipboard; it is read from there and must
        // have six characters.
        val code = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text.toString()
        assertEquals(6, code.length)
        // The TV's part, on the site.
        val tv = OkHttpClient().newCall(
            Request.Builder().url(TestSiteApi.server.origin + "/stub/tv/connect")
                .post("""{"code":"$code","deviceName":"TV phòng khách"}""".toRequestBody("application/json".toMediaType())).build(),
        ).execute()
        // A 200 means the server took the code for this account.
        assertEquals(200, tv.code)
        // The screen finds the connection by polling, then names the device.
        compose.waitForText("TV phòng khách đã đăng nhập tài khoản của bạn.")
        compose.waitForText("TV phòng khách")
        // Signing the device out leaves the empty-list message.
        compose.onNodeWithText("Đăng xuất thiết bị").performClick()
        compose.waitForText("Chưa có thiết bị TV nào đăng nhập.")
    }

    @Test
    fun anExpiredCodeShowsAsExpired() {
        val session = TestSiteApi.newUser(app, "tv.late")
        // A one-second lifetime makes the code expire while the page is still showing it.
        TestSiteApi.server.pairingTtlSeconds = 1
        try {
            compose.openAccountPage(session, "Lấy mã TV")
            compose.waitForText("Tạo mã")
            compose.onNodeWithText("Tạo mã").performClick()
            compose.waitForText("Mã đã hết hạn. Hãy tạo mã mới.")
        } finally {
            // The default is restored even if the test fails, so later tests get the usual
            // lifetime.
            TestSiteApi.server.pairingTtlSeconds = 300
        }
    }
}
