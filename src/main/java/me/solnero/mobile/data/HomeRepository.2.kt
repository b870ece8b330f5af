package me.solnero.mobile.data

import kotlinx.coroutines.async
import kotlinx.coroutines.supervisorScope

class HomeRepository(
    private val api: SolneRoApi = SolneRoServices.api,
    private val webApi: SolneRoWebApi = SolneRoServices.webApi
) {
    private val catalogRepository = CatalogRepository(api, webApi)

    /**
     * Under supervisorScope each request fails alone: runCatching turns a failure into null or an
     * empty list, so the page still loads with partial data.
     */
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

        // A failed or empty settings response falls back to default settings.
        val settings = settingsD.await() ?: HomeSettings()
        val configuredSliders = parseHomepageSliderQueryConfigs(settings.homepageSliderRows)
        val latest = latestD.await().visibleMovies()
        // Cards from the latest list carry details the other lists may lack.
        val latestBySlug = latest.associateBy { it.slug }
        val hot = hotD.await().visibleMovies().map { it.enrichedWith(latestBySlug[it.slug]) }
        val bilingual = bilingualD.await().visibleMovies().map { it.enrichedWith(latestBySlug[it.slug]) }
        val configuredSectionsRaw = slidersD.await()
        // Prefer the config at the same index, but only if its heading matches, ignoring case;
        // otherwise take the first config with that heading, or null when none matches.
        val configuredSections = configuredSectionsRaw.mapIndexed { i, section ->
            val config = configuredSliders.getOrNull(i)
                ?.takeIf { it.heading.equals(section.heading, ignoreCase = true) }
                ?: configuredSliders.firstOrNull { it.heading.equals(section.heading, ignoreCase = true) }
            section.withHomepageSliderQuery(config)
                .copy(items = section.items.visibleMovies())
        }.filter { it.items.isNotEmpty() }
        val comments = commentsD.await()
        val topics = topicsD.await().filter { it.isActive }
        val homeComments = if (settings.showHomeComments) comments?.items.orEmpty() else emptyList()
        // When home comments are off, both comments and rankings are emptied, even if the request
        // succeeded.
        val carouselRankings = if (settings.showHomeComments) {
            comments?.rankings ?: HomeCommentRankings()
        } else {
            HomeCommentRankings()
        }
        // An empty list here switches to the built-in fallback sections.
        val sections = configuredSections.ifEmpty { fallbackSections(latest) }
        HomePayload(hot, latest, bilingual, topics, homeComments, carouselRankings, sections, settings)
    }

    // Used when no configured slider section has any visible movie.
    private suspend fun fallbackSections(latest: List<Movie>): List<MovieSection> = supervisorScope {
        val seriesD = async {
            runCatching {
                api.getMovies(limit = 16, type = "series").movies().visibleMovies()
            }.getOrDefault(emptyList())
        }
        val singleD = async {
            runCatching {
                api.getMovies(limit = 16, type = "single").movies().visibleMovies()
            }.getOrDefault(emptyList())
        }
        listOf(
            MovieSection("Mới cập nhật", "rankedSkew", latest),
            MovieSection("Phim bộ", "grid", seriesD.await(), type = "series"),
            MovieSection("Phim lẻ", "backdropPoster", singleD.await(), type = "single")
        ).filter { it.items.isNotEmpty() }
    }
}
