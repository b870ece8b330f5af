package me.solnero.mobile

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import com.google.firebase.crashlytics.FirebaseCrashlytics
import me.solnero.mobile.ui.theme.SolneRoTheme

/**
 * Example: "watch" with movie "abc" gives "watch:abc"; unlisted screens ignore every other
 * argument.
 */
fun screenSaveableStateKey(
    screen: String,
    movieSlug: String,
    sectionHeading: String,
    topicSlug: String,
    azKey: String,
    footerPageSlug: String
): String = when (screen) {
    "detail", "watch" -> "$screen:$movieSlug"
    "section-list" -> "$screen:$sectionHeading"
    "topic-list" -> "$screen:$topicSlug"
    "az-list" -> "$screen:$azKey"
    "footer-page" -> "$screen:$footerPageSlug"
    else -> screen
}

/**
 * Activity hỗ trợ vẽ nội dung từ mép màn hình đến mép màn hình và khôi phục
 * system bars.
 */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Edge-to-edge is set up first, then the bars are restored so they stay visible over the
        // drawn content.
        enableEdgeToEdge()
        restoreSolneRoSystemBars()
        // These keys and the log line are attached to any crash report sent after startup.
        FirebaseCrashlytics.getInstance().apply {
            setCrashlyticsCollectionEnabled(true)
            setCustomKey("app_version", "1.1.18")
            setCustomKey("version_code", 26)
            setCustomKey("runtime", "kotlin-compose")
            log("Application started")
        }
        setContent {
            SolneRoTheme {
                MainContent(activity = this)
            }
        }
    }

    // Mở URL trong trình duyệt mặc định; trả về false nếu không mở được.
    fun openWebPage(url: String): Boolean {
        // Any exception from startActivity, such as no app handling the URL, becomes false.
        return runCatching {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        }.isSuccess
    }
}
