/*
 * Describes one TV device; only id is non-null and every other field may be null.
 */
package me.solnero.mobile.data

data class TvDevice(
    val id: String = "",
    val deviceId: String? = null,
    val deviceName: String? = null,
    val connectedAt: String? = null,
    val updatedAt: String? = null,
)
