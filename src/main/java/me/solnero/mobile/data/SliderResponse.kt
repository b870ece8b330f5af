/*
 * Top-level slider reply with a status and an optional page of slider data.
 */
package me.solnero.mobile.data

data class SliderResponse(
    val status: String? = null,
    val data: SliderData? = null,
)
