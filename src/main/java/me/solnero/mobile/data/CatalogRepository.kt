/*
 * Fetches movie lists from the main and web APIs and passes each list through visibleCatalogMovies
 * before returning it. Filter and section browsing map their criteria onto one getMovies call. A-Z
 * browsing tries the web letter route first; if that throws, it pages locally over a full catalog
 * dataset. loadAzDataset downloads that dataset in concurrent batches and keeps it for five
 * minutes in instance fields guarded by azDatasetMutex.
 */
package me.solnero.mobile.data

import java.text.Normalizer
import java.util.Locale
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

private const val AZ_BACKEND_PAGE_LIMIT = 100
private const val AZ_DATASET_CACHE_TTL_MS = 300_000L
private const val AZ_MAX_BACKEND_PAGES = 80
private const val AZ_PAGE_CONCURRENCY = 8

/**
 * Null strings become empty. A null or blank sort field or sort type falls back to "modified.time"
 * and "desc".
 */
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
 * Joins all thirteen values with "|", and nulls appear as "null". Heading is included, so sections
 * with equal filters but different headings get different keys.
 */
val MovieSection.queryKey: String
    get() = listOf(
        heading, keyword, category, country, year, sortLang, movieKind, status,
        format, sortField, sortType, isHot, songNgu,
    ).joinToString("|")

// Drops entries without name or slug, entries in adult categories, and duplicate slugs.
internal fun List<Movie>.visibleCatalogMovies(): List<Movie> {
    // Matching is a substring test on the lowercased category, so a category containing any of
    // these words anywhere blocks the movie.
    val blocked = listOf("18+", "adult", "erotic", "hentai", "khiêu dâm", "phim sex")
    return asSequence()
        .filter { it.name.isNotBlank() && it.slug.isNotBlank() }
        .filter { movie ->
            movie.categoryNames.none { category ->
                val lowered = category.lowercase(Locale.ROOT)
                blocked.any { lowered.contains(it) }
            }
        }
        .distinctBy { it.slug }
        .toList()
}

// Returns the first A-Z letter after stripping accents and leading punctuation, or "#".
internal fun String.firstAzCharacter(): String {
    // NFD splits accented letters into a base letter plus marks, and the marks are then removed:
    // "'Ánh Sáng" becomes "ANH SANG" and yields "A".
    val normalized = Normalizer.normalize(trim(), Normalizer.Form.NFD)
        .replace(Regex("\\p{M}+"), "")
        .replace(Regex("""^["'“”‘’()\[\]{}:;,.!?/\s-]+"""), "")
        .uppercase(Locale.ROOT)
    val first = normalized.firstOrNull()?.toString().orEmpty()
    // Digits and letters with no decomposition are not A-Z, so "2012" and "Đèn" both give "#".
    return if (first.matches(Regex("""^[A-Z]$"""))) first else "#"
}

class CatalogRepository(
    private val api: SolneRoApi = SolneRoServices.api,

    private val webApi: SolneRoWebApi = SolneRoServices.webApi,
) {

    suspend fun bilingualMovies(page: Int, limit: Int = 42): MoviePage {
        val data = api.getMovies(page = page, limit = limit, bilingual = true).data
        return MoviePage(
            items = (data?.items ?: emptyList()).visibleCatalogMovies(),
            pagination = data?.pagination ?: MoviePagination(currentPage = page),
        )
    }

    suspend fun azMovies(key: String, page: Int, limit: Int = 42): MoviePage {
        // The key is trimmed and uppercased, so " b " selects B. Keys other than ALL, "#" or a
        // single letter throw.
        val letter = key.trim().uppercase()
        return when {
            letter == "ALL" -> {
                val data = api.getMovies(
                    page = page,
                    limit = limit,
                    sortField = "modified.time",
                    sortType = "desc",
                ).data
                MoviePage(
                    items = (data?.items ?: emptyList()).visibleCatalogMovies(),
                    pagination = data?.pagination ?: MoviePagination(currentPage = page),
                )
            }
            letter == "#" || letter.matches(Regex("^[A-Z]$")) -> {
                val webData = try {
                    webApi.getMoviesByLetter(letter, page, limit).data
                } catch (_: Throwable) {
                    // Web letter route failed; fall back to the full catalog dataset.
                    null
                }
                // Any throwable from the web route is swallowed. A non-null response is used even
                // when its item list is empty.
                if (webData != null) {
                    return MoviePage(
                        items = webData.items.orEmpty().visibleCatalogMovies(),
                        pagination = webData.pagination ?: MoviePagination(currentPage = page),
                    )
                }

                val dataset = loadAzDataset()
                val filtered = dataset.filter { it.name.firstAzCharacter() == letter }
                val total = filtered.size
                // Ceiling division with at least one page. For example, 100 matches at limit 42
                // give 3 pages; a request for page 5 is clamped to 3, skip is 84, and items 84 to
                // 99 are returned.
                val totalPages = maxOf(1, (total + limit - 1) / limit)
                val safePage = page.coerceIn(1, totalPages)
                val skip = (safePage - 1) * limit
                // Both bounds are clamped to total, so zero matches give an empty list instead of
                // an index error.
                val pageItems = filtered.subList(
                    fromIndex = skip.coerceAtMost(total),
                    toIndex = (skip + limit).coerceAtMost(total),
                )
                MoviePage(
                    items = pageItems,
                    pagination = MoviePagination(
                        totalItems = total,
                        totalItemsPerPage = limit,
                        currentPage = safePage,
                        totalPages = totalPages,
                    ),
                )
            }
            else -> throw IllegalArgumentException("Ký tự A-Z không hợp lệ.")
        }
    }

    /**
     * These cache fields are read and written only inside azDatasetMutex, so concurrent callers
     * wait and then reuse one download.
     */
    private var azDatasetCache: List<Movie> = emptyList()

    private var azDatasetCachedAtMs: Long = 0L

    private val azDatasetMutex = Mutex()

    private suspend fun loadAzDataset(): List<Movie> {
        azDatasetMutex.withLock {
            val now = System.currentTimeMillis()
            // An empty cache always counts as stale, so a catalog with no visible movies is
            // fetched again on every call.
            if (azDatasetCache.isNotEmpty() && now - azDatasetCachedAtMs < AZ_DATASET_TTL_MS) {
                return azDatasetCache
            }

            val first = api.getMovies(
                page = 1,
                limit = AZ_DATASET_LIMIT,
                sortField = "modified.time",
                sortType = "desc",
            ).data

            // The first page's totalPages is capped at 80, so at most 8000 movies are fetched, at
            // 100 per page.
            val totalPages = minOf(
                AZ_DATASET_MAX_PAGES,
                maxOf(1, first?.pagination?.totalPages ?: 1),
            )

            val rest = mutableListOf<Movie>()
            // Pages 2 onward are fetched eight at a time. With 20 pages the batches are 2–9, 10–17
            // and 18–20; with one page the loop does not run.
            for (batchStart in 2..totalPages step AZ_DATASET_BATCH) {
                val batchEnd = minOf(batchStart + AZ_DATASET_BATCH - 1, totalPages)
                // coroutineScope waits for the whole batch and cancels its siblings if one request
                // throws. A failed page then aborts the load and leaves the old cache as it was.
                rest += coroutineScope {
                    (batchStart..batchEnd).map { page ->
                        async {
                            api.getMovies(
                                page = page,
                                limit = AZ_DATASET_LIMIT,
                                sortField = "modified.time",
                                sortType = "desc",
                            ).data?.items.orEmpty()
                        }
                    }.flatMap { it.await() }
                }
            }

            // Results are awaited in page order, so the merged list keeps the newest-modified
            // order before filtering and slug dedup.
            val merged = (first?.items.orEmpty() + rest).visibleCatalogMovies()
            azDatasetCache = merged
            azDatasetCachedAtMs = now
            return azDatasetCache
        }
    }

    suspend fun filterMovies(filters: MovieFilters, page: Int = 1, limit: Int = 60): MoviePage {
        val data = api.getMovies(
            page = page,
            limit = limit,
            sortField = filters.sortField,
            sortType = filters.sortType,
            keyword = filters.keyword.takeIf { it.isNotBlank() },
            category = filters.category.takeIf { it.isNotBlank() },
            country = filters.country.takeIf { it.isNotBlank() },
            year = filters.year.takeIf { it.isNotBlank() },
            sortLang = filters.sortLang.takeIf { it.isNotBlank() },
            movieKind = filters.movieKind.takeIf { it.isNotBlank() },
            status = filters.status.takeIf { it.isNotBlank() },
            format = filters.format.takeIf { it.isNotBlank() },
            isHot = filters.isHot,
            bilingual = filters.songNgu,
        ).data
        return MoviePage(
            items = (data?.items ?: emptyList()).visibleCatalogMovies(),
            pagination = data?.pagination ?: MoviePagination(currentPage = page),
        )
    }

    suspend fun filterOptions(): MovieFilterOptions = api.getMovieFilterOptions()

    suspend fun sectionMovies(section: MovieSection, page: Int = 1, limit: Int = 42): MoviePage {
        return filterMovies(section.toMovieFilters(), page = page, limit = limit)
    }

    suspend fun homepageSliderSections(): List<MovieSection> {
        val sections = mutableListOf<MovieSection>()
        var offset = 0
        var hasMore = true
        // Reads six sections per call. The loop ends when data is missing, hasMore is false,
        // nextOffset does not move past the current offset, or offset exceeds 200, so a repeated
        // offset cannot loop forever.
        while (hasMore && offset <= 200) {
            val data = webApi.getHomepageSliders(offset = offset, limit = 6).data ?: break
            sections += data.items.orEmpty()
            hasMore = data.hasMore
            offset = data.nextOffset.takeIf { it > offset } ?: break
        }
        return sections
    }

    suspend fun topicMovies(topicSlug: String): TopicMoviesResult {
        val topic = api.getTopicBySlug(topicSlug).data?.item
            ?: throw IllegalArgumentException("Không tìm thấy chủ đề phim.")
        // Details are fetched eight slugs at a time, in movieSlugs order. A slug whose request
        // fails is dropped instead of failing the whole topic.
        val details = topic.movieSlugs.orEmpty().chunked(8).flatMap { slugs ->
            coroutineScope {
                slugs.map { slug ->
                    async {
                        runCatching { api.getMovieDetail(slug).asMovie() }.getOrNull()
                    }
                }.mapNotNull { it.await() }
            }
        }
        return TopicMoviesResult(topic = topic, items = details.visibleCatalogMovies())
    }

    /**
     * Settings for loadAzDataset: page size, page cap, requests per batch and a five-minute cache
     * lifetime.
     */
    companion object {
        private const val AZ_DATASET_LIMIT = 100
        private const val AZ_DATASET_MAX_PAGES = 80
        private const val AZ_DATASET_BATCH = 8
        private const val AZ_DATASET_TTL_MS = 5 * 60_000L
    }
}
