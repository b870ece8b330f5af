/*
 * Site-path destinations: a movie detail page, or a movie episode to watch.
 */
package me.solnero.mobile

sealed interface SiteLinkTarget {
    data class MovieDetail(val slug: String) : SiteLinkTarget
    data class Watch(val movieSlug: String, val episodeSlug: String) : SiteLinkTarget
}
