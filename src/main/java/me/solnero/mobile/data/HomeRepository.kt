package me.solnero.mobile.data

import java.net.URI
import java.net.URLDecoder
import java.nio.charset.StandardCharsets

/**
 * Each field keeps its own value, then the snake_case variant, then the catalog's display value.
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

internal fun MovieListResponse.movies(): List<Movie> =
  if (status == null || status == "success") data?.items.orEmpty() else emptyList()

internal fun List<Movie>.visibleMovies(): List<Movie> =
  filter { movie ->
    movie.name.isNotBlank() &&
      movie.slug.isNotBlank() &&
      !movie.hasAdultGenre()
  }

// True when any category label contains one of the hidden terms.
private fun Movie.hasAdultGenre(): Boolean {
  val labels = buildList {
    category
      .orEmpty()
      .forEach { add("${it.slug} ${it.name}") }
    categories
      .orEmpty()
      .forEach(::add)
  }
  val hiddenTerms = listOf("18+", "adult", "erotic", "hentai", "khiêu dâm", "phim sex")
  return labels.any { label ->
    val normalized = label.lowercase()
    // Plain substring match, so a term hides any label merely containing it.
    hiddenTerms.any(normalized::contains)
  }
}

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
    val uri = URI(value)
    val host = uri.host?.lowercase().orEmpty()
    // Other hosts return null, so normalizeMediaUrl keeps the URL unchanged.
    if (host != "wsrv.nl" && host != "images.weserv.nl") return@runCatching null
    // Only the first "url" parameter is used; an empty value means no unwrap.
    val rawQueryValue = uri.rawQuery
      ?.split('&')
      ?.firstOrNull { it.substringBefore('=') == "url" }
      ?.substringAfter('=', "")
      ?.takeIf(String::isNotBlank)
      ?: return@runCatching null
    val decoded = URLDecoder.decode(rawQueryValue, StandardCharsets.UTF_8.name()).trim()
    when {
      decoded.startsWith("https://") || decoded.startsWith("http://") -> decoded
      decoded.startsWith("//") -> "https:$decoded"
      decoded.isNotBlank() -> "https://$decoded"
      else -> null
    }
  }.getOrNull()
