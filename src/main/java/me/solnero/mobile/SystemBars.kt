/*
 * Toggles an activity's status and navigation bars between shown and hidden. Both functions turn
 * off decor fitting, so content stays edge to edge and views must handle insets themselves. While
 * the bars are hidden, a swipe reveals them only briefly.
 */
package me.solnero.mobile

import android.app.Activity
import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

fun Activity.restoreSolneRoSystemBars() {
    val decorView: View = window.decorView
    WindowCompat.setDecorFitsSystemWindows(window, false)
    val controller = WindowCompat.getInsetsController(window, decorView)
    controller.systemBarsBehavior =
        WindowInsetsControllerCompat.BEHAVIOR_DEFAULT
    // False requests light bar icons, which suit a dark background.
    controller.isAppearanceLightStatusBars = false
    controller.isAppearanceLightNavigationBars = false
    controller.show(WindowInsetsCompat.Type.systemBars())
    // Re-dispatches insets so views refresh their padding for the visible bars.
    ViewCompat.requestApplyInsets(decorView)
}

fun Activity.hideSolneRoSystemBars() {
    val decorView: View = window.decorView
    WindowCompat.setDecorFitsSystemWindows(window, false)
    val controller = WindowCompat.getInsetsController(window, decorView)
    controller.systemBarsBehavior =
        WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    controller.hide(WindowInsetsCompat.Type.systemBars())
}
