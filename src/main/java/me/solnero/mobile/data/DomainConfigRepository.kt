/*
 * Holds the app's runtime domain configuration, starting from a config embedded in the source and
 * replacing it with a cached or newly fetched verified one. The state flow always has a value, so
 * the URL getters work even before initialize runs. initialize restores the cached config under a
 * lock and then starts a background refresh. Each refresh fetches signed configs from HTTP
 * bootstrap URLs and from Firebase Remote Config, picks the next config, publishes it and writes
 * it to SharedPreferences. DomainRefreshGate limits refreshes to one at a time and spaces out how
 * often they start.
 */
package me.solnero.mobile.data

import android.content.Context
import android.content.SharedPreferences
import android.os.SystemClock
import com.google.android.gms.tasks.Tasks
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.io.ByteArrayOutputStream
import java.net.URI
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request

object DomainConfigRepository {
    private const val PreferencesName = "runtime_domain_config"
    /**
     * Each successful cache write removes the legacy key; the legacy key is never read here.
     */
    private const val CachedConfigKey = "last_known_good_verified"
    private const val LegacyCachedConfigKey = "last_known_good"

    private val moshi: Moshi =
        Moshi.Builder().addLast(KotlinJsonAdapterFactory()).build()
    private val configAdapter = moshi.adapter(RuntimeDomainConfig::class.java)
    /**
     * Parsed when the object is first loaded; if parsing fails, error throws and the object cannot
     * be initialized.
     */
    private val bundledConfig =
        parseDomainConfig(
            """{"schemaVersion":1,"configVersion":1793680157561,"supportEmail":"support@mail.example","webBaseUrl":"https://site-one.example","apiBaseUrl":"https://api.site-one.example","uploadBaseUrl":"https://upload.site-one.example","mediaBaseUrl":"https://api.site-one.example","cdnBaseUrl":"https://cdn.site-one.example","hlsGatewayBaseUrl":"https://cdn.site-one.example","bootstrapUrls":["https://api.site-one.example/client-config","https://site-one.example/api/client-config","https://client-config.worker.example/client-config","https://api.site-two.example/client-config"],"legacyWebOrigins":["https://www.site-one.example","https://site-two.example","https://www.site-two.example","https://site-three.example","https://www.site-three.example"],"legacyApiOrigins":["https://api.site-two.example","https://api.site-three.example"],"legacyMediaOrigins":["https://cdn.site-two.example","https://upload.site-two.example","https://cdn.site-three.example","https://upload.site-three.example"]}""",
            allowCleartext = false
        )
            ?: error("The bundled domain configuration is invalid.")
    /**
     * Trust anchors for checking signed client configs, built from a comma-separated list of
     * id:key entries.
     */
    private val clientConfigTrust = ClientConfigTrust.fromBuildConfig(
        encodedKeys = "k1:MFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAE83W7hUURDzZXrI/MCuzgByUlnwEHOJ2pW0lFZ8qJjjIEYVkE/iJ7UBi04VQiNhyDfEqrFHy8s4BlujIwj618BQ==,k2:MFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEaMx7JsE4ZwoLJuyNygT5Ge2Et8unS21kC5z12eFr9dORiIx36FwvOfR5xWK9O8EzcYcJpwM6xPxtxYpfB1TbsQ==",
        requireSignature = true
    )

    private val configState = MutableStateFlow(bundledConfig)
    val state: StateFlow<RuntimeDomainConfig> = configState.asStateFlow()

    /**
     * Volatile so the unlocked check in initialize sees a write made on another thread.
     */
    @Volatile
    private var initialized = false
    private lateinit var preferences: SharedPreferences
    private val refreshExecutor = Executors.newSingleThreadExecutor { block ->
        Thread(block, "mobile-domain-config").apply { isDaemon = true }
    }
    /**
     * Each request gets 4 s to connect, 4 s between reads and 6 s in total. Redirects that switch
     * between HTTP and HTTPS are not followed.
     */
    private val bootstrapClient = OkHttpClient.Builder()
        .connectTimeout(4, TimeUnit.SECONDS)
        .readTimeout(4, TimeUnit.SECONDS)
        .callTimeout(6, TimeUnit.SECONDS)
        .followSslRedirects(false)
        .build()
    private val refreshGate = DomainRefreshGate()

    val current: RuntimeDomainConfig
        get() = configState.value

    fun getApiBaseUrl(): String = current.apiBaseUrl

    fun getWebBaseUrl(): String = current.webBaseUrl

    fun getUploadBaseUrl(): String = current.uploadBaseUrl

    fun getMediaBaseUrl(): String = current.mediaBaseUrl

    /**
     * Falls back to the bundled address when the active config has a blank support email.
     */
    fun getSupportEmail(): String = current.supportEmail.ifBlank { bundledConfig.supportEmail }

    fun initialize(context: Context) {
        // Double-checked locking: only the first caller loads preferences, and later calls return
        // without taking the lock.
        if (initialized) return

        synchronized(this) {
            if (initialized) return
            preferences = context.applicationContext
                .getSharedPreferences(PreferencesName, Context.MODE_PRIVATE)
            // Restore the last verified configuration, if one was cached.
            val persisted = preferences.getString(CachedConfigKey, null)
                ?.let { parseDomainConfig(it, allowCleartext = false) }
                ?.let { adaptForDevelopmentHost(it) }
            // The cached config goes through the same selection as fetched ones, so a missing or
            // unparsable cache leaves the bundled config active.
            configState.value =
                selectRuntimeConfig(current = bundledConfig, candidate = persisted)
            initialized = true
        }

        // Any exception from Firebase setup is swallowed, so initialize still reaches the refresh
        // below.
        runCatching {
            FirebaseRemoteConfig.getInstance().setConfigSettingsAsync(
                FirebaseRemoteConfigSettings.Builder()
                    .setMinimumFetchIntervalInSeconds(3_600)
                    .build()
            )
        }

        refreshAsync()
    }

    fun isFirstPartyHost(host: String): Boolean {
        return isFirstPartyHost(host, current)
    }

    fun refreshAsync() {
        scheduleRefresh(minIntervalMs = 5 * 60_000L)
    }

    fun refreshAfterConnectionFailure() {
        scheduleRefresh(minIntervalMs = 30_000L)
    }

    private fun scheduleRefresh(minIntervalMs: Long) {
        // Before initialize, preferences is not yet set, so no refresh runs. Example: a refresh
        // started at 0 s blocks refreshAsync until 300 s, but refreshAfterConnectionFailure only
        // until 30 s.
        if (initialized &&
            refreshGate.begin(
                nowMs = SystemClock.elapsedRealtime(),
                minIntervalMs = minIntervalMs
            )
        ) {
            refreshExecutor.execute {
                // end runs in finally, so a failed refresh cannot leave the gate stuck with a
                // refresh in flight.
                try {
                    // Snapshotted once, so the candidate list and the discovery call see the same
                    // config.
                    val currentConfig = current
                    val discovered =
                        discoverDomainConfig(
                            urls =
                                bootstrapCandidates(
                                    current = currentConfig,
                                    bundled = bundledConfig
                                ) + FirebaseClientConfigSource,
                            current = currentConfig,
                            fetch = { source ->
                                if (source == FirebaseClientConfigSource) {
                                    fetchFirebaseConfig()
                                } else {
                                    fetchConfig(source)
                                }
                            }
                        )

                    // Takes the same lock as initialize and reads current again inside it, so it
                    // chooses against the latest published config.
                    synchronized(this) {
                        val next =
                            selectRuntimeConfig(current = current, candidate = discovered)
                        // The flow and the cache are written only when the selection changes
                        // something, which avoids rewriting preferences on every refresh.
                        if (next != current) {
                            configState.value = next
                            preferences.edit()
                                .putString(CachedConfigKey, configAdapter.toJson(next))
                                .remove(LegacyCachedConfigKey)
                                .apply()
                        }
                    }
                } finally {
                    refreshGate.end()
                }
            }
        }
    }

    internal fun fetchConfig(url: String): RuntimeDomainConfig? {
        return runCatching {
            val request = Request.Builder()
                .url(url)
                .header("Accept", "application/json")
                .header("X-Client-Platform", "android")
                .build()
            // Any exception, such as a timeout, bad URL or I/O error, becomes null through
            // runCatching. A response that is not 2xx or has no body also gives null.
            bootstrapClient.newCall(request).execute().use { response ->
                if (!response.isSuccessful) return null
                val body = response.body ?: return null
                // Rejects early when the declared length is over 64 KiB. An unknown length is
                // reported as -1, so it passes this check and the stream loop enforces the cap.
                if (body.contentLength() > 64 * 1024) return null
                val bytes = body.byteStream().use { input ->
                    val buffer = ByteArrayOutputStream()
                    val chunk = ByteArray(4096)
                    while (true) {
                        val read = input.read(chunk)
                        if (read < 0) break
                        // Example: with 63 KiB buffered, a 4096-byte read would reach 68,608
                        // bytes, which exceeds 65,536, so the fetch gives null.
                        if (buffer.size() + read > 64 * 1024) return null
                        buffer.write(chunk, 0, read)
                    }
                    buffer.toByteArray()
                }
                // Parsed against the signing keys, then passed through the same development-host
                // adaptation as the cached config.
                parseClientConfig(
                    json = String(bytes, Charsets.UTF_8),
                    allowCleartext = false,
                    trust = clientConfigTrust
                )?.let { adaptForDevelopmentHost(it) }
            }
        }.getOrNull()
    }

    internal fun fetchFirebaseConfig(): RuntimeDomainConfig? {
        return runCatching {
            val remoteConfig = FirebaseRemoteConfig.getInstance()
            // A failed or timed-out fetch (10 s) is ignored, and the values already activated are
            // read instead.
            runCatching { Tasks.await(remoteConfig.fetchAndActivate(), 10, TimeUnit.SECONDS) }
            val signed = remoteConfig.getString(FirebaseClientConfigParameter)
            // A blank string means no config is available. Values longer than 64 KiB are rejected,
            // the same as for HTTP bodies.
            if (signed.isBlank() || signed.length > 64 * 1024) return null
            parseClientConfig(signed, allowCleartext = false, trust = clientConfigTrust)
        }.getOrNull()
    }

    private fun adaptForDevelopmentHost(config: RuntimeDomainConfig): RuntimeDomainConfig {
        // The fallback origins passed here match the bundled API and web base URLs.
        return rebaseLoopbackRuntimeConfig(
            config = config,
            apiFallbackBaseUrl = "https://api.site-one.example",
            webFallbackBaseUrl = "https://site-one.example",
            isDevelopment = false
        )
    }
}

private const val FirebaseClientConfigParameter = "client_config_signed"
internal const val FirebaseClientConfigSource = "firebase-remote-config:$FirebaseClientConfigParameter"
internal const val DefaultSupportEmail = ""

internal fun selectRuntimeConfig(
    current: RuntimeDomainConfig,
    candidate: RuntimeDomainConfig?,
): RuntimeDomainConfig = candidate
    ?.takeIf { it.configVersion > current.configVersion }
    ?: current

internal fun bootstrapCandidates(
    current: RuntimeDomainConfig,
    bundled: RuntimeDomainConfig,
): List<String> = (current.bootstrapUrls + bundled.bootstrapUrls)
    .distinct()
    .take(16)

internal fun discoverDomainConfig(
    urls: List<String>,
    current: RuntimeDomainConfig,
    fetch: (String) -> RuntimeDomainConfig?,
): RuntimeDomainConfig {
    for (url in urls) {
        val candidate = runCatching { fetch(url) }.getOrNull() ?: continue
        if (candidate.configVersion <= current.configVersion) continue
        return candidate
    }
    return current
}

internal fun parseDomainConfig(
    json: String,
    allowCleartext: Boolean,
): RuntimeDomainConfig? {
    return runCatching {
        val moshi = Moshi.Builder().addLast(KotlinJsonAdapterFactory()).build()
        moshi.adapter(RuntimeDomainConfig::class.java).fromJson(json)
    }
        .getOrNull()
        ?.let { validateRuntimeDomainConfig(it, allowCleartext) }
}

internal fun parseClientConfig(
    json: String,
    allowCleartext: Boolean,
    trust: ClientConfigTrust,
): RuntimeDomainConfig? {
    val envelope = runCatching {
        val moshi = Moshi.Builder().addLast(KotlinJsonAdapterFactory()).build()
        moshi.adapter(ClientConfigEnvelope::class.java).fromJson(json)
    }.getOrNull()

    if (envelope == null || !envelope.status.equals("success", ignoreCase = true)) {
        return null
    }
    val signed = envelope.signed
    if (signed != null) {
        val signedData = verifySignedClientConfig(signed, trust.publicKeys)
            ?: return null
        return parseDomainConfig(signedData, allowCleartext)
    }
    if (trust.requireSignature) {
        return null
    }
    return envelope.data?.let { validateRuntimeDomainConfig(it, allowCleartext) }
}

internal fun validateRuntimeDomainConfig(
    config: RuntimeDomainConfig,
    allowCleartext: Boolean,
): RuntimeDomainConfig? {
    if (config.schemaVersion != 1 || config.configVersion < 0L) return null
    val api = normalizeBaseUrl(config.apiBaseUrl, allowCleartext) ?: return null
    val web = normalizeBaseUrl(config.webBaseUrl, allowCleartext) ?: return null
    val upload = if (config.uploadBaseUrl.isBlank()) {
        api
    } else {
        normalizeBaseUrl(config.uploadBaseUrl, allowCleartext) ?: return null
    }
    val media = if (config.mediaBaseUrl.isBlank()) {
        api
    } else {
        normalizeBaseUrl(config.mediaBaseUrl, allowCleartext) ?: return null
    }
    val cdn = if (config.cdnBaseUrl.isBlank()) {
        ""
    } else {
        normalizeBaseUrl(config.cdnBaseUrl, allowCleartext) ?: return null
    }
    val hls = if (config.hlsGatewayBaseUrl.isBlank()) {
        ""
    } else {
        normalizeBaseUrl(config.hlsGatewayBaseUrl, allowCleartext) ?: return null
    }
    // Any invalid bootstrap URL rejects the whole config.
    val bootstrap = config.bootstrapUrls
        .map { normalizeBaseUrl(it, allowCleartext) ?: return null }

    if (bootstrap.size > 8) return null
    val normalizedSupportEmail = normalizeSupportEmail(config.supportEmail) ?: ""
    return config.copy(
        supportEmail = normalizedSupportEmail,
        webBaseUrl = web,
        apiBaseUrl = api,
        uploadBaseUrl = upload,
        mediaBaseUrl = media,
        cdnBaseUrl = cdn,
        hlsGatewayBaseUrl = hls,
        bootstrapUrls = bootstrap.distinct(),
        legacyWebOrigins = config.legacyWebOrigins.mapNotNull { normalizeBaseUrl(it, allowCleartext) }
            .distinct(),
        legacyApiOrigins = config.legacyApiOrigins.mapNotNull { normalizeBaseUrl(it, allowCleartext) }
            .distinct(),
        legacyMediaOrigins = config.legacyMediaOrigins.mapNotNull { normalizeBaseUrl(it, allowCleartext) }
            .distinct(),
    )
}

internal fun rebaseLoopbackRuntimeConfig(
    config: RuntimeDomainConfig,
    apiFallbackBaseUrl: String,
    webFallbackBaseUrl: String,
    isDevelopment: Boolean,
): RuntimeDomainConfig {
    if (!isDevelopment) return config

    val api = rebaseLoopbackBaseUrl(config.apiBaseUrl, apiFallbackBaseUrl)
    val web = rebaseLoopbackBaseUrl(config.webBaseUrl, webFallbackBaseUrl)
    val upload = rebaseLoopbackBaseUrl(config.uploadBaseUrl, apiFallbackBaseUrl)
    val media = rebaseLoopbackBaseUrl(
        config.mediaBaseUrl,
        if (config.mediaBaseUrl.toHttpUrlOrNull()?.port == webFallbackBaseUrl.toHttpUrlOrNull()?.port) {
            webFallbackBaseUrl
        } else {
            apiFallbackBaseUrl
        },
    )
    val cdn = rebaseLoopbackBaseUrl(config.cdnBaseUrl, webFallbackBaseUrl)
    val hls = rebaseLoopbackBaseUrl(config.hlsGatewayBaseUrl, apiFallbackBaseUrl)
    // A URL sharing the web fallback's port is treated as a web URL, otherwise as an API URL.
    val bootstrap = config.bootstrapUrls.map { value ->
        val fallback =
            if (value.toHttpUrlOrNull()?.port == webFallbackBaseUrl.toHttpUrlOrNull()?.port) {
                webFallbackBaseUrl
            } else {
                apiFallbackBaseUrl
            }
        rebaseLoopbackBaseUrl(value, fallback)
    }

    return config.copy(
        webBaseUrl = web,
        apiBaseUrl = api,
        uploadBaseUrl = upload,
        mediaBaseUrl = media,
        cdnBaseUrl = cdn,
        hlsGatewayBaseUrl = hls,
        bootstrapUrls = bootstrap,
    )
}

internal fun rebaseLoopbackBaseUrl(value: String, fallbackBaseUrl: String): String {
    val parsed = value.toHttpUrlOrNull() ?: return value
    if (parsed.host.lowercase() !in setOf("localhost", "", "::1", "[::1]")) return value
    val fallback = fallbackBaseUrl.toHttpUrlOrNull() ?: return value
    return parsed.newBuilder()
        .scheme(fallback.scheme)
        .host(fallback.host)
        .port(fallback.port)
        .build()
        .toString()
        .trimEnd('/')
}

internal fun isFirstPartyHost(host: String, config: RuntimeDomainConfig): Boolean {
    return listOf(
        config.webBaseUrl,
        config.apiBaseUrl,
        config.uploadBaseUrl,
        config.mediaBaseUrl,
        config.cdnBaseUrl,
        config.hlsGatewayBaseUrl,
    )
        .plus(config.legacyWebOrigins)
        .plus(config.legacyApiOrigins)
        .plus(config.legacyMediaOrigins)
        .mapNotNull { it.toHttpUrlOrNull()?.host }
        .any { configuredHost -> sameHostOrSubdomain(host, configuredHost) }
}

internal fun resolveFirstPartyMediaUrl(value: String, config: RuntimeDomainConfig): String {
    val rawUrl = value.trim().replace(" ", "%20")
    if (rawUrl.isEmpty() || rawUrl.startsWith("//") || rawUrl.contains('\\')) return rawUrl

    return runCatching {
        val parsed = URI(rawUrl).normalize()
        val mediaBase = URI(config.mediaBaseUrl.trimEnd('/') + "/")
        if (!parsed.isAbsolute) {
            return@runCatching mediaBase.resolve(parsed).toASCIIString()
        }

        val isLoopback = parsed.host in setOf("localhost", "", "::1", "[::1]")
        val isPortableUploadPath =
            parsed.userInfo == null &&
                (isLoopback || (parsed.rawQuery == null && parsed.rawFragment == null)) &&
                (parsed.path.orEmpty()).startsWith("/uploads/")

        if (!isPortableUploadPath) return@runCatching rawUrl

        val isKnownFirstPartySource = listOf(
            config.webBaseUrl,
            config.apiBaseUrl,
            config.uploadBaseUrl,
            config.mediaBaseUrl,
            config.cdnBaseUrl,
        )
            .plus(config.legacyWebOrigins)
            .plus(config.legacyApiOrigins)
            .plus(config.legacyMediaOrigins)
            .any { configuredUrl ->
                val configured = runCatching { URI(configuredUrl) }.getOrNull()
                sameOrigin(parsed, configured)
            }
        if (!isKnownFirstPartySource && !isLoopback) return@runCatching rawUrl

        mediaBase.resolve(parsed.portableUri()).toASCIIString()
    }.getOrDefault(rawUrl)
}

// Uses the scheme's default port when none is given.
private fun URI.sameOriginPort(): Int = when {
    port >= 0 -> port
    scheme.equals("https", ignoreCase = true) -> 443
    else -> 80
}

private fun sameOrigin(source: URI, other: URI?): Boolean {
    if (other == null) return false
    return source.scheme.equals(other.scheme, ignoreCase = true) &&
        source.host != null &&
        source.host.equals(other.host, ignoreCase = true) &&
        source.sameOriginPort() == other.sameOriginPort()
}

// Drops scheme and authority, keeping path, query and fragment as a root-relative URI.
private fun URI.portableUri(): URI {
    val portable = buildString {
        append('/')
        append(rawPath.orEmpty().trimStart('/'))
        rawQuery?.let { query -> append('?').append(query) }
        rawFragment?.let { fragment -> append('#').append(fragment) }
    }
    return URI(portable)
}

internal fun normalizeSupportEmail(value: String?): String? {
    val candidate = value?.trim()?.takeIf { it.length in 3..254 } ?: return null
    val separator = candidate.lastIndexOf('@')
    if (separator !in 1 until candidate.lastIndex) return null

    val local = candidate.substring(0, separator)
    val domain = candidate.substring(separator + 1).lowercase()
    if (local.length > 64) return null

    val localPattern = Regex("^[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+(\\.[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+)*$")
    val domainPattern = Regex("^([a-z0-9]([a-z0-9-]{0,61}[a-z0-9])?\\.)+[a-z]{2,63}$")
    if (!localPattern.matches(local) || !domainPattern.matches(domain)) return null

    return "$local@$domain"
}

internal fun normalizeBaseUrl(value: String, allowCleartext: Boolean): String? = runCatching {
    val trimmed = value.trim()
    val uri = URI(trimmed)
    val scheme = uri.scheme?.lowercase()
    val isAllowedScheme = scheme == "https" || (allowCleartext && scheme == "http")
    if (
        !isAllowedScheme ||
        uri.host.isNullOrBlank() ||
        uri.userInfo != null ||
        uri.rawQuery != null ||
        uri.rawFragment != null
    ) {
        return@runCatching null
    }
    trimmed.trimEnd('/')
}.getOrNull()

// Moves a request aimed at the fallback base URL onto the destination base URL, keeping its relative path.
internal fun rewriteRuntimeUrl(
    requestUrl: HttpUrl,
    fallbackBaseUrl: HttpUrl,
    destinationBaseUrl: HttpUrl,
): HttpUrl {
    if (
        requestUrl.scheme != fallbackBaseUrl.scheme ||
        requestUrl.host != fallbackBaseUrl.host ||
        requestUrl.port != fallbackBaseUrl.port
    ) {
        return requestUrl
    }

    val fallbackPath = fallbackBaseUrl.encodedPath.trimEnd('/')
    val requestPath = requestUrl.encodedPath
    val relativePath = if (fallbackPath.isNotEmpty() && (
        requestPath == fallbackPath || requestPath.startsWith("$fallbackPath/")
    )) {
        requestPath.removePrefix(fallbackPath).trimStart('/')
    } else {
        requestPath.trimStart('/')
    }
    val destinationPath = destinationBaseUrl.encodedPath.trimEnd('/')
    val combinedPath = "$destinationPath/$relativePath".replace(Regex("/+"), "/")

    return requestUrl.newBuilder()
        .scheme(destinationBaseUrl.scheme)
        .host(destinationBaseUrl.host)
        .port(destinationBaseUrl.port)
        .encodedPath(combinedPath)
        .build()
}

internal fun sameHostOrSubdomain(host: String, configuredHost: String): Boolean {
    val normalizedHost = host.trim().trimEnd('.').lowercase()
    val configured = configuredHost.trim().trimEnd('.').lowercase()
    if (normalizedHost.isEmpty() || configured.isEmpty()) return false
    return normalizedHost == configured || normalizedHost.endsWith(".$configured")
}

internal fun resolveFirstPartySubtitleUrls(value: String, config: RuntimeDomainConfig): List<String> = runCatching {
    val rawUrl = value.trim().replace(" ", "%20")
    val parsed = URI(rawUrl)
    val enclosedUrl = resolveFirstPartyMediaUrl(rawUrl, config)
    val isLoopback = parsed.host in setOf("localhost", "", "::1", "[::1]")
    if (parsed.isAbsolute && enclosedUrl == rawUrl && !isLoopback) return@runCatching listOf(rawUrl)

    val baseUrls = when {
        parsed.path.orEmpty().trimStart('/').startsWith("uploads/") ->
            listOf(config.mediaBaseUrl, config.apiBaseUrl, config.uploadBaseUrl)
        else -> listOf(config.apiBaseUrl)
    }

    val relativeUri = parsed.portableUri()
    baseUrls.map { baseUrl ->
        URI(baseUrl.trimEnd('/') + "/")
            .resolve(relativeUri)
            .toASCIIString()
    }.distinct()
}.getOrDefault(listOf(value))

internal fun resolveAppUpdateUrl(
    value: String,
    config: RuntimeDomainConfig,
    allowCleartext: Boolean,
): String? = runCatching {
    val rawUrl = value.trim()
    if (rawUrl.isEmpty() || rawUrl.startsWith("//") || rawUrl.contains('\\')) {
        return@runCatching null
    }

    val parsed = URI(rawUrl)
    if (parsed.isAbsolute) {
        val host = parsed.host
        if (
            (parsed.scheme != "https" && !(allowCleartext && parsed.scheme == "http")) ||
            host.isNullOrBlank() ||
            parsed.userInfo != null
        ) {
            return@runCatching null
        }
        return@runCatching resolveFirstPartyMediaUrl(rawUrl, config)
    }

    if (!rawUrl.startsWith('/') || parsed.rawAuthority != null) return@runCatching null
    val candidateBaseUrl = when {
        parsed.path == "/cloud-storage/file" -> config.apiBaseUrl
        parsed.path.startsWith("/uploads/") -> config.apiBaseUrl
        else -> config.webBaseUrl
    }
    val baseUrl = normalizeBaseUrl(candidateBaseUrl, allowCleartext) ?: return@runCatching null
    URI(baseUrl.trimEnd('/') + "/").resolve(parsed).toASCIIString()
}.getOrNull()
