/*
 * Models one movie from JSON that may use camelCase or snake_case keys, with getters that return
 * the first non-null variant.
 */
package me.solnero.mobile.data

import com.squareup.moshi.Json

data class Movie(
    val id: String? = null,
    @Json(name = "_id") val mongoId: String? = null,
    val name: String = "",
    val slug: String = "",
    val originName: String? = null,
    @Json(name = "origin_name") val originNameSnake: String? = null,
    val posterUrl: String? = null,
    @Json(name = "poster_url") val posterUrlSnake: String? = null,
    val thumbUrl: String? = null,
    @Json(name = "thumb_url") val thumbUrlSnake: String? = null,
    val year: Int? = null,
    val quality: String? = null,
    val episodeCurrent: String? = null,
    @Json(name = "episode_current") val episodeCurrentSnake: String? = null,
    val lang: String? = null,
    val type: String? = null,
    val status: String? = null,
    val songNgu: Boolean? = null,
    val category: List<Taxonomy>? = null,
    val country: List<Taxonomy>? = null,
    val categories: List<String>? = null,
    val content: String? = null,
    val time: String? = null,
    val tmdbScore: Double? = null,
    val tmdb: Any? = null,
    val rankLabel: String? = null,
    val titleImageSrc: String? = null
) {
    /**
     * Never null, because slug defaults to an empty string when both ids are missing.
     */
    val stableId: String get() = id ?: mongoId ?: slug
    val displayOriginName: String? get() = originName ?: originNameSnake
    val displayPosterUrl: String? get() = posterUrl ?: posterUrlSnake ?: thumbUrl ?: thumbUrlSnake
    /**
     * Uses the same fields as the poster getter but puts thumbnails first, so a poster-only record
     * still has a backdrop.
     */
    val displayBackdropUrl: String? get() = thumbUrl ?: thumbUrlSnake ?: posterUrl ?: posterUrlSnake
    val displayEpisode: String? get() = episodeCurrent ?: episodeCurrentSnake
    val categoryNames: List<String> get() {
        val objectNames = category?.mapNotNull { it.name }?.filter { it.isNotBlank() }
        // Uses object names only if a non-blank one remains; e.g. category [{name:""}] with
        // categories ["Drama"] gives ["Drama"].
        if (!objectNames.isNullOrEmpty()) return objectNames
        return categories ?: emptyList()
    }
    /**
     * Without tmdbScore, reads vote_average from tmdb if it is a map holding a number; otherwise
     * null.
     */
    val displayScore: Double? get() = tmdbScore ?: (tmdb as? Map<*, *>)?.get("vote_average")?.let { (it as? Number)?.toDouble() }
}
