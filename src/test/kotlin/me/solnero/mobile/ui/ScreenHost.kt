package me.solnero.mobile.ui

import android.app.Application
import android.content.ComponentName
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import me.solnero.mobile.MainActivity
import me.solnero.mobile.TestSiteApi
import me.solnero.mobile.data.AuthRepository
import me.solnero.mobile.data.AuthSession
import me.solnero.mobile.ui.theme.SolneRoTheme
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf

/** Hosts one screen in an activity, with the app pointed at the replacement site. */
fun hostScreen(pointAtSite: Boolean = true, content: @Composable () -> Unit): ActivityScenario<ComponentActivity> {
    val app = ApplicationProvider.getApplicationContext<Application>()
    if (pointAtSite) TestSiteApi.pointAppAt(app)
    shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
    return ActivityScenario.launch(ComponentActivity::class.java).onActivity { it.setContent { SolneRoTheme { content() } } }
        .also { hosted += it }
}

/** Starts the app as its launcher does, pointed at the replacement site. */
fun startApp(pointAtSite: Boolean = true): ActivityScenario<MainActivity> {
    if (pointAtSite) TestSiteApi.pointAppAt(ApplicationProvider.getApplicationContext())
    return ActivityScenario.launch(MainActivity::class.java).also { hosted += it }
}

/** Starts the app and waits for the home screen, past the update dialog that the site offers. */
fun ComposeTestRule.startToHome(): ActivityScenario<MainActivity> = startApp().also {
    waitForText("Phim Hot Tuần")
    waitForText("Để sau")
    onNodeWithText("Để sau").performClick()
    waitFor { onAllNodesWithText("Để sau").fetchSemanticsNodes().isEmpty() }
}

/** From the home screen: the search tab, the query typed, and the movie of that title opened. */
fun ComposeTestRule.openFromSearch(query: String, title: String) {
    onNodeWithText("Khám phá").performClick()
    onNode(hasSetTextAction()).performTextInput(query)
    waitForText(title)
    onNodeWithText(title).performClick()
}

/** The bottom bar's account tab: the lowest node with its name (the home screen has another). */
fun ComposeTestRule.accountTab() = onAllNodesWithText("Tài khoản").let { tabs ->
    tabs[tabs.fetchSemanticsNodes().withIndex().maxBy { it.value.boundsInRoot.bottom }.index]
}

/** Signed in with the session, starts the app and opens that item of the account menu. */
fun ComposeTestRule.openAccountPage(session: AuthSession, item: String): ActivityScenario<MainActivity> {
    AuthRepository().persistSession(ApplicationProvider.getApplicationContext(), session)
    return startToHome().also {
        accountTab().performClick()
        waitFor { onAllNodesWithText(item).fetchSemanticsNodes().isNotEmpty() }
        // The menu's item is the last node with its name (the bottom bar's tab comes before it).
        onAllNodesWithText(item).let { nodes -> nodes[nodes.fetchSemanticsNodes().size - 1] }.performClick()
    }
}

private val hosted = mutableListOf<ActivityScenario<*>>()

/** Closes the screens that a test hosted, so none keeps running into the next test. */
class ClosesHostedScreens : ExternalResource() {
    public override fun after() {
        // A test may have closed one already.
        hosted.forEach { runCatching { it.close() } }
        hosted.clear()
    }
}

/**
 * Waits for a condition while running the main looper too: Play services' Task listeners are posted
 * to it, and Compose's own waiting does not run them under Robolectric.
 */
fun ComposeTestRule.waitFor(timeoutMs: Long = 10_000, condition: () -> Boolean) = waitUntil(timeoutMs) {
    shadowOf(Looper.getMainLooper()).idle()
    condition()
}

fun ComposeTestRule.waitForText(text: String, substring: Boolean = false, timeoutMs: Long = 10_000) =
    waitFor(timeoutMs) { onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty() }
