/*
 * Records the current screen name as a Crashlytics custom key, which each call overwrites, and
 * also as a breadcrumb log line.
 */
package me.solnero.mobile

import androidx.compose.runtime.MutableState
import com.google.firebase.crashlytics.FirebaseCrashlytics

fun logCurrentScreen(currentScreen: MutableState<String>) {
    FirebaseCrashlytics.getInstance().apply {
        setCustomKey("current_screen", currentScreen.value)
        log("Screen: ${currentScreen.value}")
    }
}
