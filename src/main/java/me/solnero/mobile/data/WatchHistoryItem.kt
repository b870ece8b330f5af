/*
 * One movie's entry in the watch history; the repository uses watchedAt to order entries and to
 * tell which version an upload belongs to, and pendingSync marks entries still waiting for upload.
 */
package me.solnero.mobile.data

data class WatchHistoryItem(
    val id: String? = null,
    val slug: String,
    val name: String,
    val originName: String? = null,
    val posterUrl: String? = null,
    val episode: String? = null,
    val episodeSlug: String? = null,
    val serverName: String? = null,
    val providerCode: String = "",
    val serverCode: String = "",
    val lang: String? = null,
    val watchPath: String? = null,
    val duration: String? = null,
    val songNgu: Boolean = false,
    val watchedSeconds: Long = 0,
    val totalSeconds: Long = 0,
    val watchedAt: Long = System.currentTimeMillis(),
    val pendingSync: Boolean = false
)
