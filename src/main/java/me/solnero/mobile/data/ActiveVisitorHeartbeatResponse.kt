/*
 * Holds the status string returned for a visitor heartbeat.
 */
package me.solnero.mobile.data

data class ActiveVisitorHeartbeatResponse(
    val status: String = "",
)
