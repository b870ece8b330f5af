package me.solnero.mobile.data

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.net.URI
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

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

    val localPattern = Regex("")
    val domainPattern = Regex("")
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
    val combinedPath = "$destinationPath/$relativePath".replace(Regex(""), "/")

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
