/*
 * Splits an episode list into batches of a fixed size, labels each batch by its episode range, and
 * finds the batch that holds a given slug.
 */
package me.solnero.mobile.ui

import me.solnero.mobile.data.MovieEpisode

const val EPISODE_BATCH_SIZE = 30

fun episodeBatches(
    episodes: List<MovieEpisode>,
    batchSize: Int = EPISODE_BATCH_SIZE
): List<EpisodeBatch> {
    if (episodes.isEmpty()) return emptyList()
    return episodes
        .chunked(batchSize.coerceAtLeast(1))
        .mapIndexed { index, episodeChunk ->
            var first = index * batchSize + 1
            var last = first + episodeChunk.size - 1
            // Prefer the episode numbers found in the display names over the positional range
            val numericDisplayNames = episodeChunk.mapNotNull { episode ->
                episodeNumberForBatch(episode.displayName).takeIf { it > 0 }
            }
            // Numbers read from names override those bounds, so names holding 12, 15 and 14 give
            // the label 12–15.
            numericDisplayNames.minOrNull()?.let { first = it }
            numericDisplayNames.maxOrNull()?.let { last = it }
            val label = if (first == last) {
                "Tập $first"
            } else {
                "$first–$last"
            }
            EpisodeBatch(label = label, episodes = episodeChunk)
        }
}

fun episodeBatchIndex(batches: List<EpisodeBatch>, episodeSlug: String?): Int {
    val found = batches.indexOfFirst { batch ->
        batch.episodes.any { it.slug == episodeSlug }
    }
    // Falls back to the first batch when no batch holds the slug.
    return if (found >= 0) found else 0
}

/**
 * Reads the first run of digits; no digits or an Int overflow give 0, which the caller discards.
 */
private fun episodeNumberForBatch(value: String): Int =
    Regex("""(\d+)""").find(value)?.groupValues?.getOrNull(1)?.toIntOrNull() ?: 0
