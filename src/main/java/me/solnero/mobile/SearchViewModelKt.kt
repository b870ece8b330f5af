@file:JvmName("SearchViewModelKt")

package me.solnero.mobile

import me.solnero.mobile.data.Movie

private const val SEARCH_PAGE_SIZE: Int = 30

internal fun List<Movie>.searchFor(keyword: String): List<Movie> {
    val normalizedKeyword = normalizeVietnameseSearchText(keyword)
    if (normalizedKeyword.isBlank()) return emptyList()
    // Matches the normalized name, original name or slug. Movies with a blank key are dropped and
    // duplicates removed. At most 30 results are kept.
    return asSequence()
        .filter { movie ->
            listOf(movie.name, movie.displayOriginName.orEmpty(), movie.slug).asSequence()
                .map(::normalizeVietnameseSearchText)
                .any { it.contains(normalizedKeyword) }
        }
        .filter { it.searchResultKey().isNotBlank() }
        .distinctBy(Movie::searchResultKey)
        .take(SEARCH_PAGE_SIZE)
        .toList()
}

internal fun appendSearchMovies(current: List<Movie>, incoming: List<Movie>): List<Movie> {
    val keys = linkedSetOf<String>()
    // Existing items come first and the first occurrence of a key wins, so remote copies of local
    // matches are dropped.
    return (current + incoming).filter { movie -> movie.searchResultKey().isNotBlank() && keys.add(movie.searchResultKey()) }
}

/**
 * A slug of " Abc " gives "abc". A blank slug falls back to stableId.
 */
internal fun Movie.searchResultKey(): String = slug.trim().lowercase().ifBlank { stableId.trim().lowercase() }

internal fun isCurrentSearchRequest(
    requestGeneration: Int,
    activeGeneration: Int,
    requestKeyword: String,
    activeKeyword: String,
): Boolean = requestGeneration == activeGeneration && requestKeyword == activeKeyword
