/*
 * Groups base URLs, bootstrap URLs and legacy origin lists into one immutable configuration value.
 */
package me.solnero.mobile.data

/**
 * Only the web, API, upload and media base URLs lack defaults and must be passed.
 */
data class RuntimeDomainConfig(
    val schemaVersion: Int = 1,
    val configVersion: Long = 0,
    val supportEmail: String = "",
    val webBaseUrl: String,
    val apiBaseUrl: String,
    val uploadBaseUrl: String,
    val mediaBaseUrl: String,
    val cdnBaseUrl: String = "",
    val hlsGatewayBaseUrl: String = "",
    val bootstrapUrls: List<String> = emptyList(),
    val legacyWebOrigins: List<String> = emptyList(),
    val legacyApiOrigins: List<String> = emptyList(),
    val legacyMediaOrigins: List<String> = emptyList(),
)
