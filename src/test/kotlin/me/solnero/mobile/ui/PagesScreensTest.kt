/*
 * Drives the settings, downloads and contact screens from a started app and checks effects outside
 * the UI. These are a stored preference, the intents Robolectric records as started, the activity
 * finishing and files in the app's external movies folder. Each test reaches its screen from the
 * home screen helper, and the rule closes the launched activities afterwards.
 */
package me.solnero.mobile.ui

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Environment
import android.provider.Settings
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Settings, downloads and the footer pages. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2400dp")
class PagesScreensTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @get:Rule
    val closesScreens = ClosesHostedScreens()
    private val app = ApplicationProvider.getApplicationContext<Context>()

    /**
     * The region switch must be stored; the VPN row opens the system screen or quietly does
     * nothing; the switch-app row finishes the activity.
     */
    @Test
    fun settingsTogglesAreStoredAndRowsAct() {
        val scenario = compose.startToHome()
        compose.onNodeWithContentDescription("Cài đặt").performClick()
        compose.waitForText("Cho phép truy cập ngoài Việt Nam")
        compose.onNodeWithText("Cho phép truy cập ngoài Việt Nam").performClick()
        compose.waitForText("Đang bật")
        // Read back from the preference file with false as default, so only a stored true passes.
        assertTrue(app.getSharedPreferences("dao_phim_preferences", Context.MODE_PRIVATE).getBoolean("enable_outside_vietnam", false))
        compose.onNodeWithText("Vượt chặn khu vực").performClick()
        // Robolectric records the started intent instead of opening a screen, so its action can be
        // checked.
        scenario.onActivity { assertEquals(Settings.ACTION_VPN_SETTINGS, shadowOf(it).nextStartedActivity.action) }
        // A device without a VPN settings screen: the tap does nothing.
        shadowOf(app as Application).checkActivities(true)
        compose.onNodeWithText("Vượt chặn khu vực").performClick()
        // Checking is turned off again so later starts aren't refused.
        shadowOf(app as Application).checkActivities(false)
        lateinit var activity: Activity
        scenario.onActivity { activity = it }
        compose.onNodeWithText("Chuyển ứng dụng").performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun downloadsListsTheFilesWithStorageAndDeletesOne() {
        val folder = app.getExternalFilesDir(Environment.DIRECTORY_MOVIES)!!.apply { mkdirs() }
        // A finished 2 048-byte file gives the list an entry and the storage total something to
        // count.
        val episode = folder.resolve("Bong Dem Seoul - Tap 1.mp4").apply { writeBytes(ByteArray(2048)) }
        // The partial download's name must not appear in the list, as checked below.
        folder.resolve("Zero Gravity.mp4.part").writeBytes(ByteArray(10))
        compose.startToHome()
        compose.onNodeWithContentDescription("Download").performClick()
        compose.waitForText("Bong Dem Seoul - Tap 1")
        compose.waitForText("Tổng:", substring = true)
        assertEquals(0, compose.onAllNodesWithText("Zero Gravity", substring = true).fetchSemanticsNodes().size)
        compose.onNodeWithContentDescription("Xóa").performClick()
        compose.waitForText("Chưa có video tải xuống")
        // Deleting from the list removes the file on disk too.
        assertTrue(!episode.exists())
    }

    @Test
    fun contactPageOpensMailToTheSupportAddress() {
        // The home screen's footer link opens the page (a site path).
        compose.startToHome()
        // Scrolls the first scrollable node, the home page, to bring the footer link into view
        // before clicking.
        compose.onAllNodes(hasScrollAction())[0].performScrollToNode(hasText("Liên hệ"))
        compose.onNodeWithText("Liên hệ").performClick()
        compose.waitForText("Liên Hệ")
        compose.onAllNodes(hasScrollAction())[0].performScrollToNode(hasText("Gửi email cho quản trị"))
        compose.onNodeWithText("Gửi email cho quản trị").performClick()
        // The started intent's data must be the support address as a mailto URI.
        assertEquals("mailto:hotro@solnero.example", shadowOf(ApplicationProvider.getApplicationContext<Application>()).nextStartedActivity.dataString)
    }
}
