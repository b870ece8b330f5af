/*
 * Carries a screen key and optional detail strings for analytics; unused fields default to empty.
 */
package me.solnero.mobile

data class MobileAnalyticsContext(
    val screen: String,
    val movieTitle: String = "",
    val movieSlug: String = "",
    val episodeTitle: String = "",
    val episodeSlug: String = "",
    val sectionHeading: String = "",
    val topicSlug: String = "",
    val azKey: String = "",
    val footerPageSlug: String = "",
)
