/*
 * Immutable homepage settings where every constructor parameter has a default, so calling
 * HomeSettings() alone yields a complete configuration, such as six slider items.
 */
package me.solnero.mobile.data

data class HomeSettings(
    val siteName: String = "SOLNERO",
    val siteDescription: String = "Kho phim giải trí chất lượng cao, cập nhật mỗi ngày.",
    val announcementText: String = "",
    val homepageSliderLimit: Int = 6,
    val homepageMovieLimit: Int = 24,
    val homepageSliderRows: String = "",
    val topTodayLimit: Int = 10,
    val showHomeComments: Boolean = true
)
