/*
 * Builds analytics keys and titles from a MobileAnalyticsContext: screenIdentity joins the screen
 * key with the fields that tell its instances apart, and screenName picks a Vietnamese title per
 * screen, fills blank titles from slugs, then adds the app suffix and length cap.
 */
package me.solnero.mobile

internal const val MobileAnalyticsScreenClass: String = "AndroidMobileMainActivity"

/**
 * Unknown screens fall back to the bare key; for example, watch with slugs a and 2 gives
 * watch:a:2.
 */
internal fun MobileAnalyticsContext.screenIdentity(): String = when (screen) {
    "detail" -> "$screen:$movieSlug"
    "watch" -> "$screen:$movieSlug:$episodeSlug"
    "topic-list" -> "$screen:$topicSlug"
    "az-list" -> "$screen:$azKey"
    "section-list" -> "$screen:$sectionHeading"
    "footer-page" -> "$screen:$footerPageSlug"
    else -> screen
}

internal fun MobileAnalyticsContext.screenName(): String {
    val title = when (screen) {
        "home" -> "Trang chủ"
        "filter" -> "Lọc phim"
        "detail" -> "Chi tiết ${resolvedMovieTitle()}"
        "watch" -> "Xem ${resolvedMovieTitle()} - ${resolvedEpisodeTitle()}"
        "topic-list" -> "Chủ đề ${topicSlug.toAnalyticsWords("phim")}"
        "az-list" -> "Phim A-Z ${azKey.ifBlank { "Tất cả" }}"
        "bilingual" -> "Phim song ngữ"
        "favorites" -> "Phim yêu thích"
        "history" -> "Lịch sử xem"
        "downloads" -> "Tải xuống"
        "utility-settings" -> "Cài đặt tiện ích"
        "movie-requests" -> "Yêu cầu phim"
        "settings" -> "Cài đặt"
        "search" -> "Tìm kiếm"
        "tv-pairing" -> "Lấy mã TV"
        "account-profile" -> "Thông tin cá nhân"
        "notifications" -> "Thông báo"
        "section-list" -> sectionHeading.ifBlank { "Danh sách phim" }
        "footer-page" -> footerPageSlug.analyticsFooterPageTitle()
        else -> screen.toAnalyticsWords("Trang chủ")
    }
    // The suffix is added after the title is chosen, so a long title loses its suffix first to the
    // 100-character cap.
    return title.analyticsTitle()
}

/**
 * A blank or whitespace-only title falls back to the slug as words; for example, slug ten-phim
 * gives Ten Phim.
 */
private fun MobileAnalyticsContext.resolvedMovieTitle(): String = movieTitle.trim().ifBlank { movieSlug.toAnalyticsWords("Phim") }

private fun MobileAnalyticsContext.resolvedEpisodeTitle(): String = episodeTitle.trim().ifBlank { episodeSlug.toAnalyticsWords("Tập phim") }

/**
 * Matching ignores case and surrounding spaces; other slugs become capitalised words.
 */
private fun String.analyticsFooterPageTitle(): String = when (trim().lowercase()) {
    "gioi-thieu" -> "Giới thiệu"
    "lien-he" -> "Liên hệ"
    "dmca" -> "DMCA"
    "bao-mat" -> "Bảo mật"
    else -> toAnalyticsWords("Thông tin")
}

private fun String.analyticsTitle(): String = "$this | Đảo Phim Android".take(AnalyticsScreenNameMaxLength)

// Turns a slug such as "phim-hanh_dong" into capitalised words, or the fallback when nothing is left.
private fun String.toAnalyticsWords(fallback: String): String = trim()
    .replace('-', ' ')
    .replace('_', ' ')
    .split(Regex("\\s+"))
    .filter(String::isNotBlank)
    .joinToString(" ") { word ->
        word.replaceFirstChar { character -> if (character.isLowerCase()) character.titlecase() else character.toString() }
    }
    .ifBlank { fallback }

/**
 * The limit applies to the whole title, suffix included.
 */
private const val AnalyticsScreenNameMaxLength = 100
