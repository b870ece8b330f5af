/*
 * Turns an in-app site path into changes on shared Compose state holders, or opens it in the
 * browser when no route matches. Movie and watch links are tried first, then the bare pathname is
 * compared against fixed routes in order. Account routes open login instead when no user is signed
 * in.
 */
package me.solnero.mobile

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import me.solnero.mobile.data.DomainConfigRepository

/**
 * As a (String) -> Unit, it can be passed wherever a path callback is expected, and it writes the
 * caller's state holders in place.
 */
internal class OpenPageLinkHandler(
    private val openMovie: (String) -> Unit,
    private val activity: MainActivity,
    private val accountMenuOpen: MutableState<Boolean>,
    private val selectedEpisodeSlug: MutableState<String>,
    private val selectedServerName: MutableState<String>,
    private val currentScreen: MutableState<String>,
    private val selectedAzKey: MutableState<String>,
    private val selectedFooterPageSlug: MutableState<String>,
    private val authState: State<AuthUiState>,
    private val loginOpen: MutableState<Boolean>
) : (String) -> Unit {
    override fun invoke(path: String) {
        // Reset first so that only the '/tai-khoan' branch with a signed-in user leaves the menu
        // open.
        accountMenuOpen.value = false
        val pathname = path.substringBefore('?')
        // Read from the whole path up to the next '&': '/tim-kiem?az=b&page=2' gives 'b', and a
        // path with no 'az=' gives an empty string.
        val azQuery = path.substringAfter("az=", "")
            .substringBefore('&')
            .trim()
        // "all", "#" or a single letter select an A-Z list; anything else is ignored
        val azQueryKey = when {
            azQuery.equals("all", ignoreCase = true) -> "ALL"
            // '%23' is the URL-encoded '#', so both spellings select the same key.
            azQuery == "#" || azQuery.equals("%23", ignoreCase = true) -> "#"
            // A single letter is uppercased, so 'b' becomes 'B', while 'ab' or an empty value
            // yields null.
            azQuery.matches(Regex("^[A-Za-z]$")) -> azQuery.uppercase()
            else -> null
        }
        // Paths that match no rule are opened on the web base URL with their query kept.
        when (val siteLink = siteLinkTarget(path)) {
            is SiteLinkTarget.MovieDetail -> openMovie(siteLink.slug)
            is SiteLinkTarget.Watch -> {
                openMovie(siteLink.movieSlug)
                selectedEpisodeSlug.value = siteLink.episodeSlug
                // These are set after openMovie returns, so 'watch' replaces any screen that call
                // sets.
                selectedServerName.value = ""
                currentScreen.value = "watch"
            }
            else -> when {
                // This rule must stay ahead of the plain '/tim-kiem' rule, which takes search
                // paths with a missing or invalid az value.
                pathname == "/tim-kiem" && azQueryKey != null -> {
                    selectedAzKey.value = azQueryKey
                    currentScreen.value = "az-list"
                }
                pathname in setOf("/gioi-thieu", "/dmca", "/bao-mat", "/lien-he") -> {
                    // '/dmca' becomes the slug 'dmca'.
                    selectedFooterPageSlug.value = pathname.removePrefix("/")
                    currentScreen.value = "footer-page"
                }
                pathname == "/" -> currentScreen.value = "home"
                pathname == "/dang-nhap" -> loginOpen.value = true
                pathname == "/tai-khoan" -> {
                    // As with the other account routes, a missing user opens login instead.
                    if (authState.value.user == null) loginOpen.value = true else accountMenuOpen.value = true
                }
                pathname == "/tai-khoan/thong-tin-ca-nhan" -> {
                    if (authState.value.user == null) loginOpen.value = true else currentScreen.value = "account-profile"
                }
                pathname == "/dang-nhap-tv" || pathname == "/tai-khoan/lay-ma-tv" -> {
                    if (authState.value.user == null) loginOpen.value = true else currentScreen.value = "tv-pairing"
                }
                pathname == "/yeu-thich" || pathname == "/tai-khoan/yeu-thich" -> {
                    if (authState.value.user == null) loginOpen.value = true else currentScreen.value = "favorites"
                }
                pathname == "/lich-su" -> currentScreen.value = "history"
                pathname == "/phim-song-ngu" -> currentScreen.value = "bilingual"
                pathname == "/thong-bao" || pathname == "/tai-khoan/thong-bao" -> {
                    if (authState.value.user == null) loginOpen.value = true else currentScreen.value = "notifications"
                }
                pathname == "/yeu-cau-phim" || pathname == "/tai-khoan/yeu-cau-phim" -> {
                    if (authState.value.user == null) loginOpen.value = true else currentScreen.value = "movie-requests"
                }
                pathname == "/loc-phim" -> currentScreen.value = "filter"
                pathname == "/tim-kiem" -> currentScreen.value = "search"
                pathname == "/cai-dat" -> currentScreen.value = "settings"
                pathname == "/tai-khoan/cai-dat-tien-ich" -> {
                    if (authState.value.user == null) loginOpen.value = true else currentScreen.value = "utility-settings"
                }
                pathname == "/tai-xuong" -> currentScreen.value = "downloads"
                else -> activity.openWebPage(DomainConfigRepository.getWebBaseUrl() + path)
            }
        }
    }
}
