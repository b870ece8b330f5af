/*
 * Watch-history entry: episode, server, optional language, watch path, and position and duration
 * in seconds.
 */
package me.solnero.mobile.data

data class RecordWatchHistoryRequest(
  val episodeSlug: String,
  val episodeName: String,
  val serverName: String,
  val serverCode: String = "",
  val lang: String? = null,
  val watchPath: String,
  val watchTimeSeconds: Long,
  val durationSeconds: Long,
)
