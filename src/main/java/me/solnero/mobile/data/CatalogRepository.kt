package me.solnero.mobile.data

import java.text.Normalizer
import java.util.Locale

private const val AZ_BACKEND_PAGE_LIMIT = 100
/**
 * 300_000 ms is 5 minutes. With 100 items per page and 80 pages, that is at most 8,000 items.
 */
private const val AZ_DATASET_CACHE_TTL_MS = 300_000L
private const val AZ_MAX_BACKEND_PAGES = 80
private const val AZ_PAGE_CONCURRENCY = 8

fun MovieSection.toMovieFilters(): MovieFilters = MovieFilters(
    keyword = keyword.orEmpty(),
    category = category.orEmpty(),
    country = country.orEmpty(),
    year = year.orEmpty(),
    sortLang = sortLang.orEmpty(),
    movieKind = movieKind.orEmpty(),
    status = status.orEmpty(),
    format = format.orEmpty(),
    sortField = sortField?.ifBlank { "modified.time" } ?: "modified.time",
    sortType = sortType?.ifBlank { "desc" } ?: "desc",
    isHot = isHot,
    songNgu = songNgu,
)

/**
 * A null field joins as "null". The heading is part of the key, so equal filters under different
 * headings give different keys.
 */
val MovieSection.queryKey: String
    get() = listOf(
        heading, keyword, category, country, year, sortLang, movieKind, status,
        format, sortField, sortType, isHot, songNgu,
    ).joinToString("|")

// Drops entries without name or slug, entries in adult categories, and duplicate slugs.
internal fun List<Movie>.visibleCatalogMovies(): List<Movie> {
    val blocked = listOf("18+", "adult", "erotic", "hentai", "khiêu dâm", "phim sex")
    return asSequence()
        .filter { it.name.isNotBlank() && it.slug.isNotBlank() }
        .filter { movie ->
            movie.categoryNames.none { category ->
                val lowered = category.lowercase(Locale.ROOT)
                // This is a substring match, so a category like "Phim 18+" is blocked.
                blocked.any { lowered.contains(it) }
            }
        }
        .distinctBy { it.slug }
        .toList()
}

// Returns the first A-Z letter after stripping accents and leading punctuation, or "#".
internal fun String.firstAzCharacter(): String {
    // NFD plus mark removal turns "Ấn" into "An". "Đ" has no decomposition, so "Đào" yields "#".
    val normalized = Normalizer.normalize(trim(), Normalizer.Form.NFD)
        .replace(Regex("\\p{M}+"), "")
        .replace(Regex("""^["'“”‘’()\[\]{}:;,.!?/\s-]+"""), "")
        .uppercase(Locale.ROOT)
    val first = normalized.firstOrNull()?.toString().orEmpty()
    // Empty input, digits and non-Latin letters all return "#".
    return if (first.matches(Regex("""^[A-Z]$"""))) first else "#"
}
