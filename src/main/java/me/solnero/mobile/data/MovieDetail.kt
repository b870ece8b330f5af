/*
 * Holds one movie's full detail as decoded by Moshi, where several fields may arrive under either
 * a camelCase or a snake_case key. Each such pair is kept as two nullable properties, and the
 * display getters return the first non-null one. asMovie then flattens the record into a Movie
 * from those resolved values, leaving out episode total, trailer, people, country and server
 * lists.
 */
package me.solnero.mobile.data

import com.squareup.moshi.Json

data class MovieDetail(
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
    val episodeTotal: String? = null,
    @Json(name = "episode_total") val episodeTotalSnake: String? = null,
    val lang: String? = null,
    val type: String? = null,
    val status: String? = null,
    val songNgu: Boolean? = null,
    val content: String? = null,
    val time: String? = null,
    val notify: String? = null,
    val trailerUrl: String? = null,
    @Json(name = "trailer_url") val trailerUrlSnake: String? = null,
    val category: List<Taxonomy> = emptyList(),
    val country: List<Taxonomy> = emptyList(),
    val actors: List<MoviePerson> = emptyList(),
    val directors: List<MoviePerson> = emptyList(),
    val servers: List<MovieServer> = emptyList(),
    val tmdb: Any? = null,
) {
    val displayOriginName: String? get() = originName ?: originNameSnake
    /**
     * Poster fields come first, then thumbnails; for example, if only thumb_url is set, that
     * thumbnail is returned.
     */
    val displayPosterUrl: String? get() = posterUrl ?: posterUrlSnake ?: thumbUrl ?: thumbUrlSnake
    /**
     * Uses the reverse order of the poster getter, so thumbnail fields come first and poster
     * fields are the fallback.
     */
    val displayBackdropUrl: String? get() = thumbUrl ?: thumbUrlSnake ?: posterUrl ?: posterUrlSnake
    val displayEpisode: String? get() = episodeCurrent ?: episodeCurrentSnake
    val displayEpisodeTotal: String? get() = episodeTotal ?: episodeTotalSnake
    /**
     * Returns a value only when tmdb decoded as a map with a numeric vote_average:
     * {"vote_average": 7.5} gives 7.5, and a string value gives null.
     */
    val displayScore: Double? get() = (tmdb as? Map<*, *>)?.get("vote_average")?.let { (it as? Number)?.toDouble() }

    /**
     * thumbUrl takes the backdrop choice, so it can hold a poster URL when no thumbnail exists.
     */
    fun asMovie(): Movie = Movie(
        id = id,
        mongoId = mongoId,
        name = name,
        slug = slug,
        originName = displayOriginName,
        posterUrl = displayPosterUrl,
        thumbUrl = displayBackdropUrl,
        year = year,
        quality = quality,
        episodeCurrent = displayEpisode,
        lang = lang,
        type = type,
        status = status,
        songNgu = songNgu,
        category = category,
        content = content,
        time = time,
        tmdb = tmdb,
    )
}
