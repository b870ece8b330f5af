/*
 * Holds the list of TV devices, which defaults to an empty list when none is given.
 */
package me.solnero.mobile.data

data class TvDevicesData(
    val devices: List<TvDevice> = emptyList(),
)
