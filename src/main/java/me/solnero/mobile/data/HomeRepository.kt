/*
 * Builds the home screen's data by starting every request at once and turning each failed request
 * into an empty list or null, so one failure only empties its own part. Movie lists are first
 * trimmed to cards with a name, a slug and no hidden genre label. Hot and bilingual cards then
 * fill their missing fields from the latest card with the same slug. Slider sections are matched
 * by heading to rows from the site settings, which supply their query fields. When no slider
 * section keeps a movie, fixed fallback sections are built instead.
 */
package me.solnero.mobile.data

import java.net.URI
import java.net.URLDecoder
import java.nio.charset.StandardCharsets
import kotlinx.coroutines.async
import kotlinx.coroutines.supervisorScope
import org.json.JSONArray

/**
 * A field already set on this movie always wins. For origin name, poster and thumb, the snake_case
 * field comes next, and only then the catalog movie's display value. A null catalog movie returns
 * the receiver unchanged.
 */
internal fun Movie.enrichedWith(catalogMovie: Movie?): Movie {
  if (catalogMovie == null) return this

  return copy(
    id = id ?: catalogMovie.id,
    mongoId = mongoId ?: catalogMovie.mongoId,
    originName = originName ?: originNameSnake ?: catalogMovie.displayOriginName,
    posterUrl = posterUrl ?: posterUrlSnake ?: catalogMovie.displayPosterUrl,
    thumbUrl = thumbUrl ?: thumbUrlSnake ?: catalogMovie.displayBackdropUrl,
    year = year ?: catalogMovie.year,
    quality = quality ?: catalogMovie.quality,
    episodeCurrent = episodeCurrent ?: catalogMovie.displayEpisode,
    lang = lang ?: catalogMovie.lang,
    type = type ?: catalogMovie.type,
    status = status ?: catalogMovie.status,
    songNgu = songNgu ?: catalogMovie.songNgu,
    category = category ?: catalogMovie.category,
    country = country ?: catalogMovie.country
  )
}

/**
 * A missing status counts as success. Any other status, such as "error", gives an empty list even
 * when items are present.
 */
internal fun MovieListResponse.movies(): List<Movie> =
  if (status == null || status == "success") data?.items.orEmpty() else emptyList()

/**
 * Keeps the list order. A blank slug is dropped too, because later steps key cards by slug.
 */
internal fun List<Movie>.visibleMovies(): List<Movie> =
  filter { movie ->
    movie.name.isNotBlank() &&
      movie.slug.isNotBlank() &&
      !movie.hasAdultGenre()
  }

// True when any category label contains one of the hidden terms.
private fun Movie.hasAdultGenre(): Boolean {
  // Each category object becomes one "slug name" string, and plain category strings are added as
  // they are.
  val labels = buildList {
    category
      .orEmpty()
      .forEach { add("${it.slug} ${it.name}") }
    categories
      .orEmpty()
      .forEach(::add)
  }
  val hiddenTerms = listOf("18+", "adult", "erotic", "hentai", "khiêu dâm", "phim sex")
  // The match is a case-insensitive substring test. For example, "Phim Sex Hàn" lowercases to a
  // label that contains "phim sex", so the movie is hidden.
  return labels.any { label ->
    val normalized = label.lowercase()
    hiddenTerms.any(normalized::contains)
  }
}

/**
 * Null or blank input gives null. A weserv proxy link is unwrapped first, so the resolver receives
 * the origin URL; any other input is passed on trimmed. The config default is read again on every
 * call.
 */
fun normalizeMediaUrl(
  value: String?,
  config: RuntimeDomainConfig = DomainConfigRepository.current
): String? {
  val trimmed = value?.trim().orEmpty()
  if (trimmed.isBlank()) return null

  val directUrl = unwrapWeservMediaUrl(trimmed) ?: trimmed
  return resolveFirstPartyMediaUrl(directUrl, config)
}

// Extracts the original image URL from a weserv proxy link's "url" query parameter.
fun unwrapWeservMediaUrl(value: String): String? =
  runCatching {
    // A malformed URI throws here, and runCatching turns that into null.
    val uri = URI(value)
    val host = uri.host?.lowercase().orEmpty()
    // Any other host returns null, so normalizeMediaUrl keeps the input as it is.
    if (host != "wsrv.nl" && host != "images.weserv.nl") return@runCatching null
    // Only the first "url" parameter is used. The value is everything after its first '=', so an
    // '=' inside the value is kept. An empty "url=" gives null.
    val rawQueryValue = uri.rawQuery
      ?.split('&')
      ?.firstOrNull { it.substringBefore('=') == "url" }
      ?.substringAfter('=', "")
      ?.takeIf(String::isNotBlank)
      ?: return@runCatching null
    // The URL decoder also turns '+' into a space.
    val decoded = URLDecoder.decode(rawQueryValue, StandardCharsets.UTF_8.name()).trim()
    when {
      decoded.startsWith("https://") || decoded.startsWith("http://") -> decoded
      decoded.startsWith("//") -> "https:$decoded"
      decoded.isNotBlank() -> "https://$decoded"
      else -> null
    }
  }.getOrNull()

// Reads the site setting that configures the home slider rows: a JSON array of objects with a
// heading and the query fields of HomepageSliderQueryConfig. Rows without a heading, and a value
// that is not such an array, give nothing.
internal fun parseHomepageSliderQueryConfigs(raw: String): List<HomepageSliderQueryConfig> {
    // Anything that does not parse as a JSON array gives an empty list. Array entries that are not
    // objects are skipped.
    val rows = runCatching { JSONArray(raw.trim()) }.getOrNull() ?: return emptyList()
    return (0 until rows.length()).mapNotNull { index ->
        val row = rows.optJSONObject(index) ?: return@mapNotNull null
        // A missing key, a JSON null and a blank value all count as absent.
        fun field(name: String): String? = row.optString(name).trim().takeIf { it.isNotEmpty() && !row.isNull(name) }
        val heading = field("heading") ?: return@mapNotNull null
        HomepageSliderQueryConfig(
            heading = heading,
            keyword = field("keyword"),
            country = field("country"),
            category = field("category"),
            year = field("year"),
            sortLang = field("sortLang"),
            sortField = field("sortField"),
            sortType = field("sortType"),
            status = field("status"),
            movieKind = field("movieKind"),
            format = field("format"),
        )
    }
}

// The configured query of a slider row fills the section's query fields, so "see all" lists the
// same movies as the row.
internal fun MovieSection.withHomepageSliderQuery(config: HomepageSliderQueryConfig?): MovieSection =
    if (config == null) this else copy(
        keyword = config.keyword ?: keyword,
        country = config.country ?: country,
        category = config.category ?: category,
        year = config.year ?: year,
        sortLang = config.sortLang ?: sortLang,
        sortField = config.sortField ?: sortField,
        sortType = config.sortType ?: sortType,
        status = config.status ?: status,
        movieKind = config.movieKind ?: movieKind,
        format = config.format ?: format,
    )

class HomeRepository(
    private val api: SolneRoApi = SolneRoServices.api,
    private val webApi: SolneRoWebApi = SolneRoServices.webApi
) {
    // Shares this repository's api and webApi instances.
    private val catalogRepository = CatalogRepository(api, webApi)

    // Every async starts before the first await, so all seven requests run concurrently. Under
    // supervisorScope, a failing child does not cancel its siblings.
    suspend fun loadHome(): HomePayload = supervisorScope {
        val settingsD = async { runCatching { api.getSiteSettings().data?.settings }.getOrNull() }
        val hotD = async { runCatching { api.getHotMovies(10).movies() }.getOrDefault(emptyList()) }
        val latestD = async { runCatching { api.getMovies(limit = 24).movies() }.getOrDefault(emptyList()) }
        val bilingualD = async {
            runCatching {
                api.getMovies(limit = 16, bilingual = true).movies()
            }.getOrDefault(emptyList())
        }
        val topicsD = async { runCatching { api.getTopics().data?.items.orEmpty() }.getOrDefault(emptyList()) }
        val commentsD = async { runCatching { api.getLatestComments(8).data }.getOrNull() }
        val slidersD = async { runCatching { catalogRepository.homepageSliderSections() }.getOrDefault(emptyList()) }

        // Missing settings fall back to the defaults of HomeSettings.
        val settings = settingsD.await() ?: HomeSettings()
        val configuredSliders = parseHomepageSliderQueryConfigs(settings.homepageSliderRows)
        val latest = latestD.await().visibleMovies()
        // Cards from the latest list carry details the other lists may lack.
        val latestBySlug = latest.associateBy { it.slug }
        // A hot or bilingual card whose slug is not in the latest list stays unchanged.
        val hot = hotD.await().visibleMovies().map { it.enrichedWith(latestBySlug[it.slug]) }
        val bilingual = bilingualD.await().visibleMovies().map { it.enrichedWith(latestBySlug[it.slug]) }
        val configuredSectionsRaw = slidersD.await()
        // Prefers the configured row at the same index when its heading matches, ignoring case.
        // Otherwise it takes the first row with that heading. For example, with sections [A, B]
        // and rows [B, A], index 0 holds B, so the search finds row A.
        val configuredSections = configuredSectionsRaw.mapIndexed { i, section ->
            val config = configuredSliders.getOrNull(i)
                ?.takeIf { it.heading.equals(section.heading, ignoreCase = true) }
                ?: configuredSliders.firstOrNull { it.heading.equals(section.heading, ignoreCase = true) }
            // Filtering happens after the query merge, and sections left without items are then
            // dropped.
            section.withHomepageSliderQuery(config)
                .copy(items = section.items.visibleMovies())
        }.filter { it.items.isNotEmpty() }
        val comments = commentsD.await()
        val topics = topicsD.await().filter { it.isActive }
        // When showHomeComments is off, both the comment list and the rankings are empty, even
        // though the comments were fetched.
        val homeComments = if (settings.showHomeComments) comments?.items.orEmpty() else emptyList()
        val carouselRankings = if (settings.showHomeComments) {
            comments?.rankings ?: HomeCommentRankings()
        } else {
            HomeCommentRankings()
        }
        // The fallback is built only when every configured section was dropped or none arrived.
        val sections = configuredSections.ifEmpty { fallbackSections(latest) }
        // Arguments are positional, so the hot list fills heroMovies.
        HomePayload(hot, latest, bilingual, topics, homeComments, carouselRankings, sections, settings)
    }

    // Used when no configured slider section has any visible movie.
    private suspend fun fallbackSections(latest: List<Movie>): List<MovieSection> = supervisorScope {
        // The series and single requests run in parallel, and a failure in either becomes an empty
        // list.
        val seriesD = async {
            runCatching {
                api.getMovies(limit = 16, movieKind = "series").movies().visibleMovies()
            }.getOrDefault(emptyList())
        }
        val singleD = async {
            runCatching {
                api.getMovies(limit = 16, movieKind = "single").movies().visibleMovies()
            }.getOrDefault(emptyList())
        }
        // Each row is kept only if it has movies, so the result can be empty. The first row reuses
        // the already filtered latest list.
        listOf(
            MovieSection("Mới cập nhật", "rankedSkew", latest),
            MovieSection("Phim bộ", "grid", seriesD.await(), movieKind = "series"),
            MovieSection("Phim lẻ", "backdropPoster", singleD.await(), movieKind = "single")
        ).filter { it.items.isNotEmpty() }
    }
}
