/*
 * Drives the movie detail screen through the running app and the test site. Each UI test starts
 * the app, stores a session first if one is given, and reaches the detail by searching. It then
 * checks metadata, episodes, resume, favourites or comments. Results are awaited with waitFor,
 * which also idles the main looper. Checks read either semantics nodes or the site's own data
 * through the repositories. One test calls the view models directly to check that a later load
 * wins over an earlier answer still in flight. Tests that start the app a second time call the
 * ClosesHostedScreens rule's after() themselves first.
 */
package me.solnero.mobile.ui

import android.content.Context
import android.os.Looper
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.text.AnnotatedString
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import me.solnero.mobile.MovieCommentsViewModel
import me.solnero.mobile.MovieDetailViewModel
import me.solnero.mobile.TestSiteApi
import me.solnero.mobile.data.AuthRepository
import me.solnero.mobile.data.AuthSession
import me.solnero.mobile.data.MovieCommentsRepository
import me.solnero.mobile.data.MovieDetailRepository
import me.solnero.mobile.data.WatchHistoryRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The detail screen with its view models, on the replacement site's movies. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2400dp")
class MovieDetailScreenTest {
    /**
     * The empty rule sets no content of its own; the activities launched by the helpers supply it.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    @get:Rule
    val closesScreens = ClosesHostedScreens()

    private val app = ApplicationProvider.getApplicationContext<Context>()
    // The site first: its certificate is trusted before the app makes its clients.
    private val history = TestSiteApi.server.let { WatchHistoryRepository.get(app) }

    /** Start (signed in with the session, if any) → search → the movie's detail. */
    private fun open(query: String, title: String, session: AuthSession? = null) {
        // The session is stored before the app starts, so that start comes up already signed in.
        session?.let { AuthRepository().persistSession(app, it) }
        compose.startToHome()
        compose.openFromSearch(query, title)
        // The detail counts as loaded when either the plain watch button shows or a resume button
        // whose text contains the other label; a movie with watch history shows the second.
        compose.waitFor { shown("Xem phim") || compose.onAllNodesWithText("Xem tiếp", substring = true).fetchSemanticsNodes().isNotEmpty() }
    }

    /** The comment composer, once the signed-in user's comment field has come up. */
    private fun composer() = (hasSetTextAction() and hasText("Nhập bình luận của bạn...")).let { field ->
        compose.waitFor { compose.onAllNodes(field).fetchSemanticsNodes().isNotEmpty() }
        // The wait comes first because the field only exists once the signed-in composer has
        // rendered, and acting on a missing node would fail.
        compose.onNode(field)
    }

    /**
     * True when at least one node has exactly this text; unlike onNodeWithText it doesn't fail on
     * none or on several matches.
     */
    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    /**
     * The expand toggle swaps to its collapse label and back returns home; then a screen hosted
     * directly on an unknown slug must show the retry button.
     */
    @Test
    fun aMovieShowsItsDetailsAndAnUnknownSlugTheError() {
        open("seoul", "Bóng Đêm Seoul")
        listOf("2025 · HD · Vietsub + Thuyết Minh · Tập 4", "Hành Động, Tình Cảm", "Hàn Quốc", "Kim Ji-woo, Park Min-ho", "Lee Sang-hoon")
            .forEach { assertTrue(it, shown(it)) }
        compose.onNodeWithText("Xem thêm").performClick()
        compose.waitForText("Thu gọn")
        compose.onNodeWithContentDescription("Quay lại").performClick()
        compose.waitForText("Bạn muốn xem phim gì?", substring = true)
        // No screen of the app links to a movie that the site doesn't have: hosted.
        closesScreens.after()
        hostScreen { SolneRoMovieDetailScreen(movieSlug = "khong-co-phim-nay", user = null, accessToken = null, watchHistoryItem = null, onBack = {}, onRequestLogin = {}, onOpenWatch = { _, _, _ -> }) }
        // The retry button is the only sign checked for the failed load.
        compose.waitForText("Thử lại")
    }

    @Test
    fun anotherMovieOpenedAsTheFirstOnesAnswerComesKeepsNoErrorOfTheFirst() {
        TestSiteApi.pointAppAt(app)
        val mainThread = shadowOf(Looper.getMainLooper())
        fun secondLoadAsTheFirstAnswerWaits(load: (String) -> Unit) {
            // Drains anything pending, so the wait below only sees the first load's answer arrive.
            mainThread.idle()
            load("bong-dem-seoul")
            // The answer is posted to the main thread, which doesn't run until the next load.
            val until = System.currentTimeMillis() + 10_000
            // Spins until the first answer is queued on the main looper, giving up after 10 s so a
            // missed post can't hang the run.
            while (mainThread.isIdle && System.currentTimeMillis() < until) Thread.sleep(5)
            load("zero-gravity")
            // Running the queue now delivers the first answer after the second load began; the
            // asserts check it was ignored.
            mainThread.idle()
        }
        val detail = MovieDetailViewModel()
        secondLoadAsTheFirstAnswerWaits { detail.load(it) }
        assertEquals("zero-gravity", detail.state.value.slug)
        // Neither the first slug nor an error from the first answer is left in the state.
        assertNull(detail.state.value.errorMessage)
        // The second load still completes with its movie.
        compose.waitFor { detail.state.value.movie != null }
        val comments = MovieCommentsViewModel()
        secondLoadAsTheFirstAnswerWaits { comments.load(it) }
        // The comments model must keep the second slug too.
        assertEquals("zero-gravity", comments.state.value.movieSlug)
        assertNull(comments.state.value.errorMessage)
    }

    /**
     * Covers ordering, filtering, switching server and playing a chosen episode.
     */
    @Test
    fun episodesByServerWithSearchOrderAndWatch() {
        open("seoul", "Bóng Đêm Seoul")
        compose.waitForText("Tập 3")
        // Flips the episode order; the button then shows the other order's label.
        compose.onNodeWithText("Cũ nhất").performClick()
        compose.waitForText("Mới nhất")
        // Typing 3 into the episode search narrows the list, so episode 1 disappears while episode
        // 3 stays.
        compose.onNode(hasSetTextAction() and hasText("Tìm tập")).performTextInput("3")
        compose.waitFor { !shown("Tập 1") && shown("Tập 3") }
        compose.onNodeWithText("Thuyết Minh #1").performClick()
        // After switching server, no node shows episode 3.
        compose.waitFor { !shown("Tập 3") }
        compose.onNodeWithText("Vietsub #1").performClick()
        compose.onNodeWithText("Tập 3").performClick()
        compose.waitForText("Đang xem: Tập 3")
        // Playback starts on the chosen episode, and the server picked last stays shown.
        assertTrue(shown("Vietsub #1"))
    }

    /**
     * Seeds the guest's history, then expects the detail to offer resuming that episode.
     */
    @Test
    fun watchHistoryResumesItsEpisode() {
        TestSiteApi.pointAppAt(app)
        val movie = runBlocking { MovieDetailRepository().getMovie("rong-va-kiem") }
        // Watched as a guest (the history outlives each test's app, with its last user).
        history.activate(null, null)
        // Saved at 600 000 of 2 400 000 ms on the first server's second entry, which the button
        // labels as episode 2.
        history.recordProgress(movie, movie.servers[0].taps[1], movie.servers[0], positionMs = 600_000, durationMs = 2_400_000)
        open("rong", "Rồng Và Kiếm")
        compose.waitForText("Xem tiếp Tập 2")
        compose.onNodeWithText("Xem tiếp Tập 2").performClick()
        compose.waitForText("Đang xem: Tập 2")
    }

    /**
     * Signed out, the favourite button opens the login modal; signed in, it flips the favourite
     * with no modal.
     */
    @Test
    fun favouriteAsksForLoginWhenSignedOutAndFlipsWhenSignedIn() {
        open("zero", "Zero Gravity")
        compose.onNodeWithContentDescription("Yêu thích").performClick()
        compose.waitForText("TÀI KHOẢN")
        // Closes the signed-out app before starting again with a session.
        closesScreens.after()
        open("zero", "Zero Gravity", TestSiteApi.signIn(app, "minhanh", "matkhau123"))
        compose.onNodeWithContentDescription("Yêu thích").performClick()
        // The flipped state may show as text or as a content description, so either matches.
        compose.waitFor { compose.onAllNodes(hasText("Bỏ yêu thích") or androidx.compose.ui.test.hasContentDescription("Bỏ yêu thích")).fetchSemanticsNodes().isNotEmpty() }
        assertTrue(!shown("TÀI KHOẢN"))
    }

    /**
     * Signed out, commenting opens the login modal; a fresh user then posts a spoiler, replies and
     * likes.
     */
    @Test
    fun commentsListPostWithSpoilerReplyAndReact() {
        open("zero", "Zero Gravity")
        compose.waitForText("Kỹ xảo đỉnh.")
        compose.onNodeWithText("Đăng nhập để bình luận...").performClick()
        compose.waitForText("TÀI KHOẢN")
        closesScreens.after()
        val session = TestSiteApi.newUser(app, "khoa.comments")
        open("zero", "Zero Gravity", session)
        compose.waitForText("Kỹ xảo đỉnh.")
        // The composer also carries a login click that is off once signed in, so the text goes in
        // through the text action itself.
        fun replyButtons() = compose.onAllNodesWithText("Trả lời").fetchSemanticsNodes().size
        // Counts reply buttons before posting, so the new comment's own button can be detected
        // later.
        val before = replyButtons()
        composer().performSemanticsAction(SemanticsActions.SetText) { it(AnnotatedString("Cái kết bất ngờ")) }
        // Switches on the first toggleable node; the check below expects the posted comment
        // flagged as a spoiler.
        compose.onAllNodes(isToggleable())[0].performClick()
        compose.onNodeWithText("Gửi").performClick()
        val comments = MovieCommentsRepository()
        // Reads the site's comments directly, so the wait ends only once the server holds the
        // comment with its flag.
        compose.waitFor { runBlocking { comments.getComments("zero-gravity") }.any { it.body == "Cái kết bất ngờ" && it.isSpoiler } }
        // Once the list shows the new comment, reply to the first.
        compose.waitFor { replyButtons() > before }
        // Replies to whichever comment is listed first.
        compose.onAllNodesWithText("Trả lời")[0].performClick()
        // A banner naming the reply target shows before the reply text goes in.
        compose.waitForText("Đang trả lời", substring = true)
        composer().performSemanticsAction(SemanticsActions.SetText) { it(AnnotatedString("Đồng ý!")) }
        compose.onNodeWithText("Gửi").performClick()
        compose.waitFor { runBlocking { comments.getComments("zero-gravity") }.any { comment -> comment.replies.any { it.body == "Đồng ý!" } } }
        // Likes go through the screen's comments view model and show the site's counts.
        val model = MovieCommentsViewModel()
        model.load("zero-gravity")
        compose.waitFor { model.state.value.items.isNotEmpty() }
        val liked = model.state.value.items.first { it.body == "Kỹ xảo đỉnh." }
        // Reacts with the new user's token on an existing comment; its count read just before is
        // the baseline.
        model.react(session.accessToken, liked.id, "like")
        // The like count must rise by exactly one, and the user's own reaction must read back as
        // like.
        compose.waitFor { model.state.value.items.first { it.id == liked.id }.reactions.like == liked.reactions.like + 1 }
        assertEquals("like", model.state.value.items.first { it.id == liked.id }.reactions.myReaction)
    }
}
