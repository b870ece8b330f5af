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
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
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
            allowInsecureLoopback = false
        )
            ?: error("The bundled domain configuration is invalid.")
    /**
     * Trust anchors for checking signed client configs, built from a comma-separated list of
     * id:key entries.
     */
    private val clientConfigTrust = ClientConfigTrust.fromBuildConfig(
        signingKeys = "k1:MFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAE83W7hUURDzZXrI/MCuzgByUlnwEHOJ2pW0lFZ8qJjjIEYVkE/iJ7UBi04VQiNhyDfEqrFHy8s4BlujIwj618BQ==,k2:MFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEaMx7JsE4ZwoLJuyNygT5Ge2Et8unS21kC5z12eFr9dORiIx36FwvOfR5xWK9O8EzcYcJpwM6xPxtxYpfB1TbsQ==",
        allowDebugKeys = true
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
                ?.let { parseDomainConfig(it, allowInsecureLoopback = false) }
                ?.let { adaptForDevelopmentHost(it) }
            // The cached config goes through the same selection as fetched ones, so a missing or
            // unparsable cache leaves the bundled config active.
            configState.value =
                selectRuntimeConfig(bundledConfig = bundledConfig, activeCustomConfig = persisted)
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
                            sources =
                                bootstrapCandidates(
                                    current = currentConfig,
                                    bundledConfig = bundledConfig
                                ) + "firebase-remote-config:client_config_signed",
                            current = currentConfig,
                            fetch = { source ->
                                if (source == "firebase-remote-config:client_config_signed") {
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
                            selectRuntimeConfig(bundledConfig = current, activeCustomConfig = discovered)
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
                    raw = String(bytes, Charsets.UTF_8),
                    allowInsecureLoopback = false,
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
            val signed = remoteConfig.getString("client_config_signed")
            // A blank string means no config is available. Values longer than 64 KiB are rejected,
            // the same as for HTTP bodies.
            if (signed.isBlank() || signed.length > 64 * 1024) return null
            parseClientConfig(signed, allowInsecureLoopback = false, trust = clientConfigTrust)
        }.getOrNull()
    }

    private fun adaptForDevelopmentHost(config: RuntimeDomainConfig): RuntimeDomainConfig {
        // The fallback origins passed here match the bundled API and web base URLs.
        return rebaseLoopbackRuntimeConfig(
            config = config,
            apiFallbackOrigin = "https://api.site-one.example",
            webFallbackOrigin = "https://site-one.example",
            allowInsecureLoopback = false
        )
    }
}
