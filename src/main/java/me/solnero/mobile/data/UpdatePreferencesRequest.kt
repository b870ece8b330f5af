/*
 * Every toggle is nullable and defaults to null, so a request can carry just some of them.
 */
package me.solnero.mobile.data

data class UpdatePreferencesRequest(
    val autoNext: Boolean? = null,
    val autoPlay: Boolean? = null,
    val autoSkip: Boolean? = null,
    val showComments: Boolean? = null,
    val publicActivity: Boolean? = null,
    val disableAds: Boolean? = null
)
