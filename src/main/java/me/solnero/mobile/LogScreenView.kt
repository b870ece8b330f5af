/*
 * Logs a Firebase screen-view event built from the analytics context and tags it with the
 * platform. It also adds any selected movie or episode slug.
 */
package me.solnero.mobile

import android.os.Bundle
import androidx.compose.runtime.MutableState
import com.google.firebase.analytics.FirebaseAnalytics

internal suspend fun logScreenView(
    analytics: FirebaseAnalytics,
    currentScreen: MutableState<String>,
    analyticsContext: MobileAnalyticsContext,
    selectedMovieSlug: MutableState<String>,
    selectedEpisodeSlug: MutableState<String>,
) {
    // No screen view is logged while on the watch screen.
    if (currentScreen.value == "watch") return
    analytics.logEvent(
        FirebaseAnalytics.Event.SCREEN_VIEW,
        Bundle().apply {
            // The screen name comes from analyticsContext, while currentScreen is used only for
            // the watch check above.
            putString(FirebaseAnalytics.Param.SCREEN_NAME, analyticsContext.screenName())
            putString(FirebaseAnalytics.Param.SCREEN_CLASS, MobileAnalyticsScreenClass)
            putString("app_platform", "android_mobile")
            // A blank slug is left out. Any other slug is cut to its first 100 characters, so a
            // 130-character slug is sent as 100.
            selectedMovieSlug.value
                .takeIf { it.isNotBlank() }
                ?.let { putString("movie_slug", it.take(100)) }
            selectedEpisodeSlug.value
                .takeIf { it.isNotBlank() }
                ?.let { putString("episode_slug", it.take(100)) }
        }
    )
}
