package me.solnero.mobile.ui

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

    @Test
    fun settingsTogglesAreStoredAndRowsAct() {
        var exits = 0
        val scenario = hostScreen { SolneRoSettingsScreen(onBack = {}, onExitApp = { exits++ }) }
        compose.onNodeWithText("Cho phép truy cập ngoài Việt Nam").performClick()
        compose.waitForText("Đang bật")
        assertTrue(app.getSharedPreferences("dao_phim_preferences", Context.MODE_PRIVATE).getBoolean("enable_outside_vietnam", false))
        compose.onNodeWithText("Vượt chặn khu vực").performClick()
        scenario.onActivity { assertEquals(Settings.ACTION_VPN_SETTINGS, shadowOf(it).nextStartedActivity.action) }
        compose.onNodeWithText("Chuyển ứng dụng").performClick()
        assertEquals(1, exits)
    }

    @Test
    fun downloadsListsTheFilesWithStorageAndDeletesOne() {
        val folder = app.getExternalFilesDir(Environment.DIRECTORY_MOVIES)!!.apply { mkdirs() }
        val episode = folder.resolve("Bong Dem Seoul - Tap 1.mp4").apply { writeBytes(ByteArray(2048)) }
        folder.resolve("Zero Gravity.mp4.part").writeBytes(ByteArray(10))
        hostScreen { SolneRoDownloadsScreen(onBack = {}) }
        compose.waitForText("Bong Dem Seoul - Tap 1")
        compose.waitForText("Tổng:", substring = true)
        assertEquals(0, compose.onAllNodesWithText("Zero Gravity", substring = true).fetchSemanticsNodes().size)
        compose.onNodeWithContentDescription("Xóa").performClick()
        compose.waitForText("Chưa có video tải xuống")
        assertTrue(!episode.exists())
    }

    @Test
    fun contactPageOpensMailToTheSupportAddress() {
        val links = mutableListOf<String>()
        hostScreen { SolneRoFooterStaticPageScreen(slug = "lien-he", onBack = {}, onOpenLink = { links += it }) }
        compose.waitForText("Liên Hệ")
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("Gửi email cho quản trị"))
        compose.onNodeWithText("Gửi email cho quản trị").performClick()
        assertEquals(listOf("mailto:hotro@solnero.example"), links)
    }
}
