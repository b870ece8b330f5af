package me.solnero.mobile.ui

import android.app.Application
import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import me.solnero.mobile.TestSiteApi
import me.solnero.mobile.ui.theme.SolneRoTheme
import org.robolectric.Shadows.shadowOf

/** Hosts one screen in an activity, with the app pointed at the replacement site. */
fun hostScreen(content: @Composable () -> Unit): ActivityScenario<ComponentActivity> {
    val app = ApplicationProvider.getApplicationContext<Application>()
    TestSiteApi.pointAppAt(app)
    shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
    return ActivityScenario.launch(ComponentActivity::class.java).onActivity { it.setContent { SolneRoTheme { content() } } }
}

fun ComposeTestRule.waitForText(text: String, substring: Boolean = false) =
    waitUntil(10_000) { onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty() }
