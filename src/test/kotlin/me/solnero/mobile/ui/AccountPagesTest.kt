/*
 * Drives the account pages through Compose UI tests under Robolectric. Each test opens one page
 * from the account menu with a session from TestSiteApi, acts on the screen, then reads the site
 * back through AccountRepository with the same access token. Tests that write to a profile or to
 * preferences get their own account from newUser, while the list tests sign into a seeded account.
 * Changes reach the site after the click returns, so checks on the site run inside compose.waitFor
 * polls rather than straight after a click.
 */
package me.solnero.mobile.ui

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import kotlinx.coroutines.runBlocking
import me.solnero.mobile.AccountPagesViewModel
import me.solnero.mobile.TestSiteApi
import me.solnero.mobile.data.AccountRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The account screens, each opened from the account menu of a signed-in start. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2400dp")
class AccountPagesTest {
    /**
     * The empty rule launches nothing itself: openAccountPage starts the activity and returns its
     * scenario, whose screen these finders then search.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    @get:Rule
    val closesScreens = ClosesHostedScreens()
    /**
     * Lazy, so the repository is built only when a test first reads the site back.
     */
    private val account by lazy { AccountRepository() }

    /**
     * The application context passed to every TestSiteApi call and to openAccountPage's sessions.
     */
    private val app = androidx.test.core.app.ApplicationProvider.getApplicationContext<android.content.Context>()

    private fun signIn(username: String, password: String) = TestSiteApi.signIn(app, username, password)

    /**
     * A fresh account under the given name, used where a test edits data that later checks expect
     * to start from the site's defaults.
     */
    private fun newUser(name: String) = TestSiteApi.newUser(app, name)

    @Test
    fun profileLoadsAndSavesNameBioAndGender() {
        val session = newUser("hoa.profile")
        val token = session.accessToken
        compose.openAccountPage(session, "Tài khoản")
        // The address appears once the profile has loaded, so no field is edited before the screen
        // holds the site's values.
        compose.waitForText("hoa.profile@example.com")
        // A new user's name field starts out holding the username, so it is found by that text and
        // replaced rather than appended to.
        compose.onNode(hasSetTextAction() and hasText("hoa.profile")).performTextReplacement("Hoa Nguyễn")
        // The empty bio field is found by the text it shows while empty, and the bio is typed into
        // it.
        compose.onNode(hasSetTextAction() and hasText("Giới thiệu")).performTextInput("Thích phim tài liệu")
        compose.onNodeWithText("Nữ").performClick()
        compose.onNodeWithText("Cập nhật thông tin").performClick()
        compose.waitForText("Đã cập nhật thông tin tài khoản.")
        // The same token reads the saved profile; the gender option clicked above is expected to
        // be stored as "female".
        val saved = runBlocking { account.getProfile(token) }
        assertEquals(listOf("Hoa Nguyễn", "Thích phim tài liệu", "female"), listOf(saved.displayName, saved.bio, saved.gender))
    }

    @Test
    fun preferenceToggleShowsAtOnceAndIsSaved() {
        val session = newUser("binh.prefs")
        val token = session.accessToken
        compose.openAccountPage(session, "Cài đặt tiện ích")
        compose.waitForText("Tự chuyển tập")
        // The first toggleable node is taken to be the auto-next switch; a fresh account starts
        // with it on, so one click turns it off.
        compose.onAllNodes(isToggleable())[0].performClick()
        // Passes only once the site holds autoNext as false, which shows the change was sent
        // straight away and not on leaving the page.
        compose.waitFor { runBlocking { !account.getPreferences(token).autoNext } }
    }

    @Test
    fun notificationsByTabMarkReadMarkAllAndDeleteSelected() {
        val session = signIn("minhanh", "matkhau123")
        val token = session.accessToken
        // The scenario is kept so the test can reach the activity's view model below.
        val scenario = compose.openAccountPage(session, "Thông báo")
        compose.waitForText("Bóng Đêm Seoul có tập mới")
        // A community notice is not listed on the tab that opens first.
        assertEquals(0, compose.onAllNodesWithText("Bảo trì máy chủ").fetchSemanticsNodes().size)
        lateinit var model: AccountPagesViewModel
        // ViewModelProvider on the same activity returns the instance the screen reads, so the
        // test can watch its state directly.
        scenario.onActivity { model = ViewModelProvider(it)[AccountPagesViewModel::class.java] }
        compose.onNodeWithText("Bóng Đêm Seoul có tập mới").performClick()
        // One change at a time: the next waits for the app to take the site's answer.
        compose.waitFor { model.state.value.notifications.single { it.title.startsWith("Bóng Đêm") }.read && !model.state.value.notificationsMutating }
        // One notification has been read, so the seeded account reports one unread left.
        assertEquals(1, runBlocking { account.getNotifications(token).counts.unread })
        // Its link opens the movie; back returns to the notifications.
        compose.waitForText("Diễn viên", substring = true)
        compose.onNodeWithContentDescription("Quay lại").performClick()
        compose.waitForText("Đánh dấu đã đọc")
        // Marks every remaining notification read; the wait below needs the count at zero and no
        // request still in flight.
        compose.onNodeWithText("Đánh dấu đã đọc").performClick()
        compose.waitFor { model.state.value.notificationCounts.unread == 0 && !model.state.value.notificationsMutating }
        // Matched by substring, so extra text on the tab label does not stop the match.
        compose.onNodeWithText("Cộng đồng", substring = true).performClick()
        compose.waitForText("Bảo trì máy chủ")
        // Outside selection mode, delete takes nothing.
        compose.onNodeWithText("Xoá").performClick()
        // Selection mode comes first: the row is selected, then deleted.
        compose.onNodeWithText("Chọn").performClick()
        compose.onNodeWithText("Bảo trì máy chủ").performClick()
        compose.onNodeWithText("Xoá").performClick()
        compose.waitFor { runBlocking { account.getNotifications(token).items.none { it.title == "Bảo trì máy chủ" } } }
        // Two notifications are left on the account after the delete.
        assertEquals(2, runBlocking { account.getNotifications(token).items.size })
    }

    @Test
    fun favouritesListAndRemoveOne() {
        val session = signIn("minhanh", "matkhau123")
        val token = session.accessToken
        compose.openAccountPage(session, "Yêu thích")
        compose.waitForText("Zero Gravity")
        compose.waitForText("Bóng Đêm Seoul")
        // Newest first: Zero Gravity was saved last.
        compose.onAllNodesWithContentDescription("Bỏ yêu thích")[0].performClick()
        // The row is gone from the list once the site has accepted the removal.
        compose.waitFor { compose.onAllNodesWithText("Zero Gravity").fetchSemanticsNodes().isEmpty() }
        // Only the favourite saved earlier remains.
        assertEquals(listOf("bong-dem-seoul"), runBlocking { account.getFavorites(token).map { it.movie.slug } })
    }

    @Test
    fun movieRequestsListCreateWithANameAndReply() {
        val session = signIn("minhanh", "matkhau123")
        val token = session.accessToken
        compose.openAccountPage(session, "Yêu cầu phim")
        compose.waitForText("Hạ Cánh Nơi Anh")
        // The send button stays disabled while the name field is empty.
        compose.onNodeWithText("Gửi yêu cầu phim").assertIsNotEnabled()
        compose.onNode(hasSetTextAction() and hasText("Tên phim")).performTextInput("Mắt Biếc")
        compose.onNodeWithText("Gửi yêu cầu phim").performClick()
        compose.waitFor { runBlocking { account.getMovieRequests(token).any { it.movieName == "Mắt Biếc" } } }
        // The first reply button is clicked, and the reply is looked up on any request, so the
        // list's order does not matter here.
        compose.onAllNodesWithText("Phản hồi yêu cầu")[0].performClick()
        compose.onNode(hasSetTextAction() and hasText("Nhập phản hồi")).performTextInput("Cảm ơn ad!")
        compose.onNodeWithText("Gửi phản hồi").performClick()
        compose.waitFor { runBlocking { account.getMovieRequests(token).any { request -> request.messages.any { it.body == "Cảm ơn ad!" } } } }
        // The seeded request plus the new one make two.
        assertTrue(runBlocking { account.getMovieRequests(token).size } == 2)
        assertFalse(runBlocking { account.getMovieRequests(token).any { it.movieName.isBlank() } })
    }
}
