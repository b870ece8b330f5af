/*
 * Chooses between a direct and a relayed playback route for a stream and keeps that choice between
 * sessions. A route context is settled by fetching the viewer country under a short wait while a
 * small GET probes the direct stream address in parallel. playbackRouteOrder then ranks the routes
 * by the probe answer first, then a remembered route, then the country default. Remembered routes
 * are stored with their country and time and are read back only within a day. RouteAttempt values
 * walk that order one route at a time until each has been tried.
 */
package me.solnero.mobile.data

import android.content.Context
import java.io.IOException
import java.net.URI
import java.net.URL
import java.net.URLDecoder
import java.util.Locale
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody

enum class PlaybackRoute(val wireValue: String) {
    DIRECT("direct"),
    RELAY("relay");

    companion object {
        /**
         * Unknown or null wire strings give null rather than a default route.
         */
        fun fromWire(value: String?): PlaybackRoute? =
            entries.firstOrNull { it.wireValue == value }
    }
}

/**
 * Upper bound on how long settleViewerCountry waits for the country lookup before going on without
 * a country.
 */
internal const val VIEWER_COUNTRY_WAIT_MS = 1_000L
/**
 * A remembered route expires after 24 hours, which is 86,400,000 ms.
 */
internal const val PLAYBACK_ROUTE_MEMORY_MS = 24 * 60 * 60 * 1_000L
/**
 * Only the first 4,096 bytes of a probe response are read, so a full stream is never downloaded.
 */
internal const val DIRECT_PROBE_MAX_BYTES = 4 * 1024
internal const val DIRECT_PROBE_TIMEOUT_MS = 3_000L
internal const val ROUTE_STARTUP_TIMEOUT_MS = 10_000L
internal const val ROUTE_STARTUP_STALL_MS = 10_000L
internal const val ROUTE_STARTUP_MAX_WAIT_MS = 60_000L

private const val KkphimPlayerHost = "player.phimapi.com"
private const val PlaybackRoutePreferences = "solnero_playback_route"
internal const val PlaybackRouteKey = "route"

private val KkphimStreamHost = Regex("""(^|\.)phim1280\.""")
private val ViewerCountryPattern = Regex("[A-Z]{2}")
private val HttpUrlPrefix = Regex("^https?://", RegexOption.IGNORE_CASE)

/**
 * One shared client, built on the first probe that uses the default.
 */
private val directProbeClient by lazy { OkHttpClient() }

/**
 * The application context is used so the store does not keep an activity alive.
 */
internal fun playbackRouteStorage(context: Context): PlaybackRouteStorage =
    SharedPreferencesPlaybackRouteStorage(
        context.applicationContext.getSharedPreferences(PlaybackRoutePreferences, Context.MODE_PRIVATE),
    )

// An address starting with "//" is taken as https; when URI gives no host, URL is tried.
internal fun urlHost(value: String?): String {
    val raw = value?.trim().orEmpty()
    if (raw.isEmpty()) return ""
    val normalized = if (raw.startsWith("//")) "https:$raw" else raw
    val host = runCatching { URI(normalized).host }.getOrNull()
        ?: runCatching { URL(normalized).host }.getOrNull()
    // Lowercasing with Locale.ROOT keeps host comparisons independent of the device language, and
    // an unparsable address yields an empty host.
    return host.orEmpty().lowercase(Locale.ROOT)
}

/**
 * For example, " us " becomes "US", while "XX", "USA" or null give null.
 */
internal fun normalizeViewerCountry(value: String?): String? =
    value.orEmpty().trim().uppercase(Locale.ROOT).takeIf {
        ViewerCountryPattern.matches(it) && it != "XX"
    }

/**
 * An unknown or invalid country gives null, and callers then fall back to DIRECT.
 */
internal fun defaultPlaybackRoute(countryCode: String?): PlaybackRoute? =
    when (normalizeViewerCountry(countryCode)) {
        null -> null
        "" -> PlaybackRoute.DIRECT
        else -> PlaybackRoute.RELAY
    }

internal fun playbackRouteOrder(
    countryCode: String?,
    remembered: PlaybackRoute?,
    hasRelay: Boolean,
    directReachable: Boolean? = null,
): List<PlaybackRoute> {
    // Without a relay there is nothing to rank, so the list holds one entry; otherwise it always
    // holds both routes.
    if (!hasRelay) return listOf(PlaybackRoute.DIRECT)
    // Precedence is a fresh probe answer, then a remembered route, then the country default; for
    // example, directReachable false with DIRECT remembered yields RELAY then DIRECT.
    val leading = when {
        directReachable == true -> PlaybackRoute.DIRECT
        directReachable == false -> PlaybackRoute.RELAY
        remembered != null -> remembered
        else -> defaultPlaybackRoute(countryCode) ?: PlaybackRoute.DIRECT
    }
    return if (leading == PlaybackRoute.RELAY) {
        listOf(PlaybackRoute.RELAY, PlaybackRoute.DIRECT)
    } else {
        listOf(PlaybackRoute.DIRECT, PlaybackRoute.RELAY)
    }
}

internal fun kkphimDirectProbeUrl(streamUrl: String?, embedUrl: String?): String? {
    val direct = streamUrl.orEmpty().trim().let { if (it.startsWith("//")) "https:$it" else it }
    // A usable stream address needs an http or https scheme and a host, and it must not be
    // rejected by isProtectedHlsUrl.
    if (HttpUrlPrefix.containsMatchIn(direct) && urlHost(direct).isNotEmpty() && !isProtectedHlsUrl(direct)) {
        return direct
    }
    // Otherwise only an embed on the player host can supply the address, and the extracted address
    // must use https.
    if (urlHost(embedUrl) != KkphimPlayerHost) return null
    return phimapiEmbedStreamUrl(embedUrl)?.trim()?.takeIf { it.startsWith("https://", ignoreCase = true) }
}

internal fun directProbeAnswer(statusCode: Int, head: ByteArray): Boolean {
    // Any status outside 2xx counts as unreachable.
    if (statusCode !in 200..299) return false
    val body = head.toString(Charsets.UTF_8).removePrefix("").trimStart()
    return body.startsWith("")
}

internal suspend fun probeDirectRoute(
    url: String?,
    headers: Map<String, String>,
    timeoutMs: Long = DIRECT_PROBE_TIMEOUT_MS,
    client: OkHttpClient = directProbeClient,
): Boolean? {
    // Null means "unknown" throughout: a blank or malformed address, a network failure, a read
    // error or a timeout all return null, never false.
    if (url.isNullOrBlank()) return null
    val request = try {
        Request.Builder().url(url.trim()).apply {
            headers.forEach { (name, value) -> header(name, value) }
        }.build()
    } catch (e: IllegalArgumentException) {
        return null
    }
    val call = client.newCall(request)
    // The OkHttp call timeout and the coroutine timeout use the same limit, so the call is bounded
    // even if the coroutine is not cancelled.
    call.timeout().timeout(timeoutMs, TimeUnit.MILLISECONDS)
    // When the coroutine times out or is cancelled, the cancellation handler cancels the OkHttp
    // call, so no request outlives the probe.
    return withTimeoutOrNull(timeoutMs) {
        suspendCancellableCoroutine { continuation ->
            continuation.invokeOnCancellation { call.cancel() }
            call.enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    continuation.resume(null)
                }

                override fun onResponse(call: Call, response: Response) {
                    val result = try {
                        // use closes the response, which releases the connection even when only
                        // the head of the body is read.
                        response.use { ended ->
                            directProbeAnswer(
                                ended.code,
                                ended.body?.readProbeHead() ?: ByteArray(0),
                            )
                        }
                    } catch (_: Exception) {
                        // A failure while reading gives null, so a broken read is not mistaken for
                        // an unreachable route.
                        null
                    }
                    continuation.resume(result)
                }
            })
        }
    }
}

private fun ResponseBody.readProbeHead(): ByteArray {
    val head = ByteArray(DIRECT_PROBE_MAX_BYTES)
    var read = 0
    byteStream().use { input ->
        while (read < head.size) {
            val count = input.read(head, read, head.size - read)
            if (count < 0) break
            read += count
        }
    }
    // The array is trimmed to what was read; a 1,000-byte body gives a 1,000-byte array.
    return head.copyOf(read)
}

/**
 * Returns the remembered route only while it is within PLAYBACK_ROUTE_MEMORY_MS and for the same country.
 */
internal fun readRememberedRoute(
    storage: PlaybackRouteStorage?,
    countryCode: String?,
    nowMs: Long = System.currentTimeMillis(),
): PlaybackRoute? {
    // Storage or decode failures are treated the same as having nothing remembered.
    val remembered = runCatching {
        RememberedRoute.decode(storage?.read())
    }.getOrNull() ?: return null
    // A timestamp in the future, which can happen after the clock moves back, is rejected, as is
    // one older than PLAYBACK_ROUTE_MEMORY_MS.
    if (remembered.atMs > nowMs || nowMs - remembered.atMs > PLAYBACK_ROUTE_MEMORY_MS) return null
    // The country is compared only when the current one is known, so an unknown country accepts a
    // route stored under any country.
    normalizeViewerCountry(countryCode)?.let { if (remembered.country != it) return null }
    return remembered.route
}

internal fun rememberPlaybackRoute(
    storage: PlaybackRouteStorage?,
    countryCode: String?,
    route: PlaybackRoute,
    nowMs: Long = System.currentTimeMillis(),
) {
    // With no storage, nothing is remembered.
    storage ?: return
    val country = normalizeViewerCountry(countryCode)
    runCatching {
        val baseline = defaultPlaybackRoute(country) ?: PlaybackRoute.DIRECT
        // A route equal to the baseline is cleared instead of stored, because with nothing
        // remembered playbackRouteOrder already falls back to the same route.
        if (route == baseline) {
            storage.clear()
            return
        }
        // The same route already remembered for the same country is not written again.
        if (readRememberedRoute(storage, country, nowMs) == route) {
            // readRememberedRoute accepts any stored country when this one is null, so the stored
            // country is checked exactly; skipping the write also leaves the original timestamp,
            // so expiry counts from the first write.
            val previous = RememberedRoute.decode(storage.read())
            if (previous != null && previous.country == country) return
        }
        storage.write(RememberedRoute(route, country, nowMs).encode())
    }
}

/**
 * Without a current context, one is made from the viewer country; an address not yet probed gets
 * its direct route probed and the result added.
 */
internal suspend fun settlePlaybackRouteContext(
    current: PlaybackRouteContext?,
    storage: PlaybackRouteStorage?,
    probeUrl: String?,
    probeDirect: suspend (String) -> Boolean?,
    waitMs: Long = VIEWER_COUNTRY_WAIT_MS,
    fetchCountry: suspend () -> ViewerCountryResponse,
): PlaybackRouteContext = coroutineScope {
    val probeHost = urlHost(probeUrl)
    // A probe runs only for an address with a host that the current context does not already
    // report as probed.
    val missingProbe = probeUrl?.takeIf {
        probeHost.isNotEmpty() && current?.hasProbed(it) != true
    }
    val probe = missingProbe?.let { url ->
        async {
            try {
                probeDirect(url)
            } catch (e: CancellationException) {
                throw e
            } catch (_: Exception) {
                null
            }
        }
    }
    // The country lookup and the direct-route probe run at the same time.
    val base = current ?: settleViewerCountry(
        storage = storage,
        waitMs = waitMs,
        fetchCountry = fetchCountry,
    )
    if (probe == null) return@coroutineScope base
    // A probe answer is added under the host key; a null answer leaves the context unchanged, so
    // that address is probed again on the next call.
    probe.await()?.let { base.copy(directProbes = base.directProbes + (probeHost to it)) } ?: base
}

private suspend fun settleViewerCountry(
    storage: PlaybackRouteStorage?,
    waitMs: Long,
    fetchCountry: suspend () -> ViewerCountryResponse,
): PlaybackRouteContext {
    // A lookup that times out or fails gives a null country instead of an exception.
    val country = withTimeoutOrNull(waitMs) {
        try {
            fetchCountry().countryCode
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            null
        }
    }
    val normalized = normalizeViewerCountry(country)
    // With a null country, any unexpired remembered route is accepted.
    return PlaybackRouteContext(normalized, readRememberedRoute(storage, normalized))
}

/**
 * With the same key and a route still in the order, the earlier attempt goes on; otherwise a new
 * one starts at the first route of the order.
 */
internal fun routeAttemptFor(
    state: RouteAttempt?,
    key: String,
    order: List<PlaybackRoute>,
): RouteAttempt = if (state?.key == key && state.route in order) {
    state
} else {
    // An empty order starts at DIRECT.
    RouteAttempt(key, order.firstOrNull() ?: PlaybackRoute.DIRECT)
}

internal fun nextRouteAttempt(
    state: RouteAttempt?,
    key: String,
    order: List<PlaybackRoute>,
): RouteAttempt? {
    // For example, with order RELAY then DIRECT and no state, the current attempt is RELAY, the
    // next is DIRECT, and calling again with that attempt returns null.
    val current = routeAttemptFor(state, key, order)
    // The current route is added to tried only once, so repeated calls do not duplicate it.
    val tried = if (current.route in current.tried) current.tried else current.tried + current.route
    val next = order.firstOrNull { it !in tried } ?: return null
    return RouteAttempt(key, next, tried)
}

/**
 * Any one of the three signals is enough; the stream host test matches a label at the start of the
 * host or right after a dot.
 */
internal fun isKkphimSource(
    providerCode: String?,
    streamUrl: String?,
    embedUrl: String?,
): Boolean = providerCode?.trim()?.lowercase(Locale.ROOT) == "kkphim" ||
    urlHost(embedUrl) == KkphimPlayerHost ||
    KkphimStreamHost.containsMatchIn(urlHost(streamUrl))

internal fun phimapiEmbedStreamUrl(embedUrl: String?): String? = embedUrl
    ?.trim()
    ?.takeIf(String::isNotEmpty)
    ?.let { value ->
        runCatching {
            val uri = URI(value)
            // The host must be that domain itself or a subdomain of it, and the path must contain
            // "player".
            val isPhimapi = uri.host.orEmpty().lowercase(Locale.ROOT).let {
                it == "phimapi.com" || it.endsWith(".phimapi.com")
            }
            if (!isPhimapi || !uri.path.orEmpty().contains("player")) return@runCatching null
            // The value of the first query part keyed url is URL-decoded as UTF-8; parse errors
            // and blank results give null.
            uri.rawQuery.orEmpty().split(*charArrayOf()).firstNotNullOfOrNull { part ->
                val pair = part.split(*charArrayOf(), limit = 2)
                if (pair.firstOrNull() != "url") {
                    null
                } else {
                    URLDecoder.decode(pair.getOrNull(1).orEmpty(), "UTF-8")
                }
            }
        }.getOrNull()?.takeIf { it.isNotBlank() }
    }
