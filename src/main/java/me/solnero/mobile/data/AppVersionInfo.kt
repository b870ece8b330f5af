/*
 * Describes the latest Android release, its APK link, and whether updating is forced.
 */
package me.solnero.mobile.data

data class AppVersionInfo(
    val platform: String = "android",
    val latestVersion: String = "",
    val latestCode: Int = 0,
    val apkUrl: String = "",
    val forceUpdate: Boolean = false,
    val message: String? = null,
)
