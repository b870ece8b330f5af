/*
 * STAND-IN for the site's catalogue (the real site can't be reached from here). Every answer is
 * computed from the data set in resources/siteapi/catalog.json: filters, sorts, paging, keyword
 * search, A-Z, topics, slider rows, comments and rankings.
 */
package siteapi

import java.text.Normalizer
import java.time.Instant
import java.util.Locale

@Suppress("UNCHECKED_CAST")
internal fun Any?.obj(): Map<String, Any?> = this as? Map<String, Any?> ?: emptyMap()

@Suppress("UNCHECKED_CAST")
internal fun Any?.list(): List<Any?> = this as? List<Any?> ?: emptyList()

internal fun Map<String, Any?>.str(key: String): String? = (this[key] as? String)?.takeIf { it.isNotBlank() }

internal fun Map<String, Any?>.int(key: String): Int? = (this[key] as? Number)?.toInt()

internal fun Map<String, Any?>.bool(key: String): Boolean = this[key] == true

/** Lower case without accents; "Đ" becomes "d", so "Đêm" and "dem" match. */
internal fun fold(text: String): String =
    Normalizer.normalize(text.lowercase(Locale.ROOT).replace('đ', 'd'), Normalizer.Form.NFD)
        .replace(Regex("\\p{M}+"), "")

internal class Episode(val server: Int, val serverName: String, val name: String, val slug: String, val media: String, val subtitles: List<String>) {
    lateinit var movie: Movie
    val id: String get() = "${movie.slug}--$server--$slug"
}

internal class Movie(raw: Map<String, Any?>, val index: Int) {
    val slug = raw.str("slug")!!
    val name = raw.str("name")!!
    val originName = raw.str("originName")
    val year = raw.int("year")
    val type = raw.str("type")!!
    val status = raw.str("status")!!
    val quality = raw.str("quality")!!
    val lang = raw.str("lang")!!
    val songNgu = raw.bool("songNgu")
    val hot = raw.bool("hot")
    val score = (raw["score"] as? Number)?.toDouble()
    val modified: Instant = Instant.parse(raw.str("modified"))
    val categories = raw["categories"].list().map { it as String }
    val countries = raw["countries"].list().map { it as String }
    val time = raw.str("time")
    val episodeCurrent = raw.str("episodeCurrent")
    val episodeTotal = raw.str("episodeTotal")
    val content = raw.str("content")
    val actors = raw["actors"].list().map { it as String }
    val directors = raw["directors"].list().map { it as String }
    var views = raw.int("views") ?: 0
    val servers: List<Map<String, Any?>> = raw["servers"].list().map { it.obj() }
    val episodes: List<Episode> = servers.flatMapIndexed { serverIndex, server ->
        server["episodes"].list().map { it.obj() }.map { episode ->
            Episode(
                serverIndex, server.str("name")!!, episode.str("name")!!, episode.str("slug")!!,
                episode.str("media") ?: "plain", episode["subtitles"].list().map { it as String },
            )
        }
    }.onEach { it.movie = this }
    val id get() = "m${index + 1}"
}

internal class Catalog(data: Map<String, Any?>) {
    val categories = data["categories"].list().map { it.obj() }
    val countries = data["countries"].list().map { it.obj() }
    val movies = data["movies"].list().mapIndexed { index, raw -> Movie(raw.obj(), index) }
    val topics = data["topics"].list().map { it.obj() }
    val sliders = data["sliders"].list().map { it.obj() }
    val settings = data["settings"].obj()
    var appVersion = data["appVersion"].obj()
    val viewerCountry = data.str("viewerCountry")
    val subtitleCues = data["subtitles"].list().map { cue -> cue.list().let { Triple((it[0] as Number).toLong(), (it[1] as Number).toLong(), it[2] as String) } }

    fun movie(slug: String): Movie? = movies.firstOrNull { it.slug == slug }

    fun episode(id: String): Episode? = movies.asSequence().flatMap { it.episodes }.firstOrNull { it.id == id }

    private fun taxonomy(list: List<Map<String, Any?>>, slug: String, kind: String) =
        list.firstOrNull { it["slug"] == slug }?.let { mapOf("id" to "$kind-$slug", "name" to it["name"], "slug" to slug) }

    fun categoryJson(movie: Movie) = movie.categories.mapNotNull { taxonomy(categories, it, "c") }

    fun countryJson(movie: Movie) = movie.countries.mapNotNull { taxonomy(countries, it, "n") }

    /** The fields a movie card needs; media URLs are site paths that the app resolves on its media origin. */
    fun card(movie: Movie): Map<String, Any?> = mapOf(
        "id" to movie.id,
        "name" to movie.name,
        "slug" to movie.slug,
        "originName" to movie.originName,
        "posterUrl" to "/uploads/posters/${movie.slug}.png",
        "thumbUrl" to "/uploads/backdrops/${movie.slug}.png",
        "year" to movie.year,
        "quality" to movie.quality,
        "episodeCurrent" to movie.episodeCurrent,
        "lang" to movie.lang,
        "type" to movie.type,
        "status" to movie.status,
        "songNgu" to movie.songNgu,
        "category" to categoryJson(movie),
        "country" to countryJson(movie),
        "content" to movie.content,
        "time" to movie.time,
        "tmdb" to movie.score?.let { mapOf("vote_average" to it) },
    )

    fun detail(movie: Movie, origin: String, media: Media): Map<String, Any?> = card(movie) + mapOf(
        "episodeTotal" to movie.episodeTotal,
        "actors" to movie.actors.map { mapOf("name" to it) },
        "directors" to movie.directors.map { mapOf("name" to it) },
        "servers" to movie.servers.mapIndexed { serverIndex, server ->
            mapOf(
                "serverName" to server["name"],
                "trackType" to server["trackType"],
                "taps" to movie.episodes.filter { it.server == serverIndex }.map { media.episodeJson(it, origin) },
            )
        },
    )

    /** The rules of GET phim: each given filter narrows the list, then the sort, then the page. */
    fun filter(query: Map<String, String>): List<Movie> {
        var list = movies.asSequence()
        // Like the site's search: the name as written (accents count, case does not) or a part of the slug.
        query["keyword"]?.trim()?.takeIf { it.isNotEmpty() }?.let { keyword ->
            list = list.filter { movie ->
                listOfNotNull(movie.name, movie.originName).any { it.contains(keyword, ignoreCase = true) } || movie.slug.contains(keyword.lowercase())
            }
        }
        query["category"]?.let { slug -> list = list.filter { slug in it.categories } }
        query["country"]?.let { slug -> list = list.filter { slug in it.countries } }
        query["year"]?.toIntOrNull()?.let { year -> list = list.filter { it.year == year } }
        query["sortLang"]?.let { lang -> list = list.filter { movie -> fold(movie.lang).replace(' ', '-').contains(lang) } }
        query["movieKind"]?.let { kind -> list = list.filter { it.type == kind } }
        query["status"]?.let { status -> list = list.filter { it.status == status } }
        query["format"]?.let { format -> list = list.filter { it.quality.equals(format, ignoreCase = true) } }
        query["isHot"]?.let { hot -> list = list.filter { it.hot == hot.toBoolean() } }
        query["songNgu"]?.let { bilingual -> list = list.filter { it.songNgu == bilingual.toBoolean() } }
        val comparator: Comparator<Movie> = when (query["sortField"]) {
            "year" -> compareBy { it.year ?: 0 }
            "tmdb.vote_average" -> compareBy { it.score ?: 0.0 }
            "_id" -> compareBy { it.index }
            "view" -> compareBy { it.views }
            else -> compareBy { it.modified }
        }
        return list.sortedWith(if (query["sortType"] == "asc") comparator else comparator.reversed()).toList()
    }

    /** The largest page the server gives, whatever limit is asked for. */
    var maxPageSize = 100

    fun page(movies: List<Movie>, query: Map<String, String>): Map<String, Any?> {
        val limit = (query["limit"]?.toIntOrNull() ?: 24).coerceIn(1, maxPageSize)
        val totalPages = maxOf(1, (movies.size + limit - 1) / limit)
        val page = (query["page"]?.toIntOrNull() ?: 1).coerceAtLeast(1)
        return mapOf(
            "status" to "success",
            "data" to mapOf(
                "items" to movies.drop((page - 1) * limit).take(limit).map(::card),
                "pagination" to mapOf("totalItems" to movies.size, "totalItemsPerPage" to limit, "currentPage" to page, "totalPages" to totalPages),
            ),
        )
    }

    /** A-Z: the first letter once accents are taken off ("Ấn" gives A); anything else, "Đ" too, is "#". */
    fun firstLetter(movie: Movie): String =
        Normalizer.normalize(movie.name, Normalizer.Form.NFD).replace(Regex("\\p{M}+"), "").trimStart { !it.isLetterOrDigit() }
            .firstOrNull()?.uppercaseChar()?.takeIf { it in 'A'..'Z' }?.toString() ?: "#"

    fun topicJson(topic: Map<String, Any?>): Map<String, Any?> = mapOf(
        "id" to "t-${topic["slug"]}",
        "name" to topic["name"],
        "slug" to topic["slug"],
        "imageUrl" to "/uploads/topics/${topic["slug"]}.png",
        "movieSlugs" to topic["movies"],
        "isActive" to (topic["isActive"] != false),
        "sortOrder" to topic.int("sortOrder"),
    )

    /** Slider rows: each configured row with the movies of its query. */
    fun sliderSections(offset: Int, limit: Int): Map<String, Any?> {
        val rows = sliders.drop(offset).take(limit).map { row ->
            val query = row.filterKeys { it != "heading" && it != "sliderUi" }.mapValues { it.value.toString() } + ("limit" to "12")
            row + ("items" to filter(query).take(12).map(::card))
        }
        val next = offset + rows.size
        return mapOf("status" to "success", "data" to mapOf("items" to rows, "total" to sliders.size, "nextOffset" to next, "hasMore" to (next < sliders.size)))
    }
}
