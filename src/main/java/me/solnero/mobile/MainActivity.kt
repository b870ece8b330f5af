package me.solnero.mobile

/**
 * Example: "watch" with movie "abc" gives "watch:abc"; unlisted screens ignore every other
 * argument.
 */
fun screenSaveableStateKey(
    screen: String,
    movieSlug: String,
    sectionHeading: String,
    topicSlug: String,
    azKey: String,
    footerPageSlug: String
): String = when (screen) {
    "detail", "watch" -> "$screen:$movieSlug"
    "section-list" -> "$screen:$sectionHeading"
    "topic-list" -> "$screen:$topicSlug"
    "az-list" -> "$screen:$azKey"
    "footer-page" -> "$screen:$footerPageSlug"
    else -> screen
}
