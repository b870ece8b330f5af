/*
 * Wraps the TV devices data with a status string, and either may be null.
 */
package me.solnero.mobile.data

data class TvDevicesEnvelope(
    val status: String? = null,
    val data: TvDevicesData? = null,
)
