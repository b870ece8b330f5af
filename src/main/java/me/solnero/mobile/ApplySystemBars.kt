/*
 * Hides the system bars while the launch loader is visible and restores them otherwise.
 */
package me.solnero.mobile

import androidx.compose.runtime.MutableState

internal fun applySystemBars(activity: MainActivity, launchLoaderVisible: MutableState<Boolean>) {
    if (launchLoaderVisible.value) activity.hideSolneRoSystemBars() else activity.restoreSolneRoSystemBars()
}
