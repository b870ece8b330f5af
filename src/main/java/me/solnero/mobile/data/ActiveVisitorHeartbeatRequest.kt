/*
 * Heartbeat body that pairs a visitor id and an optional user id with a path.
 */
package me.solnero.mobile.data

data class ActiveVisitorHeartbeatRequest(
    val visitorId: String,
    val userId: String? = null,
    val path: String,
)
