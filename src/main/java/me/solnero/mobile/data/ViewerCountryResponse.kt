/*
 * Holds one nullable country code, which is null when no value is given.
 */
package me.solnero.mobile.data

data class ViewerCountryResponse(
    val countryCode: String? = null
)
