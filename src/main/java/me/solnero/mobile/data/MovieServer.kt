/*
 * Models one playback server of a movie, read by Moshi, with each key accepted in both camelCase
 * and snake_case form. rawName picks the first name present and tidies its whitespace. displayName
 * turns that name into a short label. The stable* getters use an explicit code first and fall back
 * to parseMovieServerIdentity(rawName).
 */
package me.solnero.mobile.data

import com.squareup.moshi.Json

data class MovieServer(
    val serverName: String? = null,
    @Json(name = "server_name")
    val serverNameSnake: String? = null,
    val providerName: String? = null,
    val providerCode: String? = null,
    @Json(name = "provider_code")
    val providerCodeSnake: String? = null,
    val serverVariantName: String? = null,
    @Json(name = "server_variant_name")
    val serverVariantNameSnake: String? = null,
    val serverCode: String? = null,
    @Json(name = "server_code")
    val serverCodeSnake: String? = null,
    val trackType: String? = null,
    @Json(name = "track_type")
    val trackTypeSnake: String? = null,
    val taps: List<MovieEpisode> = emptyList()
) {
    /**
     * The camelCase name wins over the snake_case one, then providerName; a name that is blank
     * after tidying still yields "Server".
     */
    val rawName: String
        get() {
            val raw = serverName
                ?: serverNameSnake
                ?: providerName
                ?: "Server"

            // The \s+ pass runs after the replacements, so any mix of spaces, tabs and newlines
            // becomes single spaces before trimming.
            return raw
                .replace("\\r", " ")
                .replace("\\n", " ")
                .replace(Regex("\\s+"), " ")
                .trim()
                .ifBlank { "Server" }
        }

    val displayName: String
        get() {
            val raw = rawName
            // Text inside the trailing parentheses, e.g. "Name (Variant)" -> "Variant"
            val variantCode = Regex("""^[^(]+\((.*)\)$""")
                .find(raw)
                ?.groupValues
                ?.getOrNull(1)
                ?.trim()

            // Prefix checks run in order and ignore case, so "ophim (Vietsub)" becomes "OPhim ·
            // Vietsub"; "VC" must match exactly, while any name starting with "NC" is relabelled
            // NguonC.
            return when {
                raw.startsWith("VSMov", ignoreCase = true) ->
                    variantCode?.let { "VSMov · $it" } ?: "VSMov"

                raw.startsWith("OPhim", ignoreCase = true) ->
                    variantCode?.let { "OPhim · $it" } ?: "OPhim"

                raw.startsWith("NC", ignoreCase = true) ->
                    variantCode?.let { "NguonC · $it" } ?: "NguonC"

                raw.equals("VC", ignoreCase = true) ->
                    "ViCDN"

                else ->
                    raw.ifBlank { "Server" }
            }

        }

    /**
     * A code that is blank after trimming counts as missing, so the identity parsed from rawName
     * supplies it instead.
     */
    val stableProviderCode: String
        get() = (providerCode ?: providerCodeSnake)
            ?.trim()
            ?.takeIf { it.isNotBlank() }
        ?: parseMovieServerIdentity(rawName).providerCode

    /**
     * Same precedence as stableProviderCode: camelCase, then snake_case, then the parsed identity.
     */
    val stableServerCode: String
        get() = (serverCode ?: serverCodeSnake)
            ?.trim()
            ?.takeIf { it.isNotBlank() }
        ?: parseMovieServerIdentity(rawName).serverCode

    /**
     * Same fallback chain, applied to the track type.
     */
    val stableTrackType: String
        get() = (trackType ?: trackTypeSnake)
            ?.trim()
            ?.takeIf { it.isNotBlank() }
        ?: parseMovieServerIdentity(rawName).trackType
}
