/*
 * Holds whether an update check is running and any update found.
 */
package me.solnero.mobile

import me.solnero.mobile.data.AppVersionInfo

data class AppUpdateUiState(
    val checking: Boolean = false,
    val update: AppVersionInfo? = null,
)
