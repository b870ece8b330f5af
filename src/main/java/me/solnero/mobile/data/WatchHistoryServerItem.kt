/*
 * A history entry with a text timestamp, which the repository turns into a WatchHistoryItem,
 * skipping entries whose movie has a blank slug or name.
 */
package me.solnero.mobile.data

data class WatchHistoryServerItem(
    val id: String = "",
    val episodeSlug: String = "",
    val episodeName: String = "",
    val serverName: String = "",
    val serverCode: String = "",
    val lang: String? = null,
    val watchPath: String? = null,
    val watchTimeSeconds: Long = 0,
    val durationSeconds: Long? = null,
    val watchedAt: String = "",
    val movie: Movie = Movie()
)
