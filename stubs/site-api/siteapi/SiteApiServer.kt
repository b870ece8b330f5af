/*
 * STAND-IN for the site's HTTP API (the real site can't be reached from here): a small HTTPS server
 * on this machine that answers every call of data/SolneRoApi.kt and data/SolneRoWebApi.kt, the
 * client-config bootstrap URL and the media the data points to, computed from the data set in
 * resources/siteapi/catalog.json. Started by `main` (see the README) or by the tests in-process.
 *
 * HTTPS: a certificate for localhost is made at start; trustThisServer() writes it to a trust store
 * and points javax.net.ssl.trustStore at it, so the JVM that runs the app trusts it with no change
 * to the app's code. The app is pointed here by its stored domain config (https://localhost:<port>).
 *
 * The TV's part of pairing: POST /stub/tv/connect {"code": "...", "deviceName": "..."}.
 */
package siteapi

import com.squareup.moshi.Moshi
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyStore
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate

internal object JsonCodec {
    private val adapter = Moshi.Builder().build().adapter(Any::class.java).serializeNulls()
    fun parse(text: String): Any? = if (text.isBlank()) null else adapter.fromJson(text)
    fun write(value: Any?): String = adapter.toJson(value)
}

internal class Call(val method: String, val path: List<String>, val query: Map<String, String>, val headers: Map<String, String>, val body: Map<String, Any?>) {
    val authorization: String? get() = headers["authorization"]
}

internal class Reply(val status: Int, val type: String, val bytes: ByteArray) {
    companion object {
        fun json(value: Any?, status: Int = 200) = Reply(status, "application/json; charset=utf-8", JsonCodec.write(value).toByteArray())
        fun text(value: String, type: String) = Reply(200, type, value.toByteArray())
    }
}

class SiteApiServer(port: Int = 0, var clock: () -> Instant = Instant::now) {
    private val data = JsonCodec.parse(
        SiteApiServer::class.java.getResourceAsStream("/siteapi/catalog.json")!!.bufferedReader().readText()
    ).obj()
    private val catalog = Catalog(data)
    // Times go out with millisecond precision, as the site writes them.
    private val accounts = Accounts(data, catalog) { clock().truncatedTo(ChronoUnit.MILLIS) }
    private val media = Media(catalog) { clock().truncatedTo(ChronoUnit.MILLIS) }
    private val routes = Routes(catalog, accounts, media)
    private val certificate = HeldCertificate.Builder().commonName("localhost").addSubjectAlternativeName("localhost").build()
    private val server = HttpsServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
        httpsConfigurator = HttpsConfigurator(HandshakeCertificates.Builder().heldCertificate(certificate).build().sslContext())
        executor = Executors.newCachedThreadPool { Thread(it, "site-api").apply { isDaemon = true } }
        createContext("/") { exchange -> handle(exchange) }
    }

    val port: Int get() = server.address.port
    val origin: String get() = "https://localhost:$port"

    /** Seconds that a TV pairing code and a protected playback link stay valid. */
    var pairingTtlSeconds by accounts::pairingTtlSeconds
    var protectedLinkTtlSeconds by media::protectedTtlSeconds

    /** How many 2-second segments each episode's stream has. */
    var segmentCount by media::segmentCount

    /** Episodes (by id) whose streams answer 503, as a source server that is down. */
    val unavailableEpisodes: MutableSet<String> get() = media.unavailable

    /** Episodes (by id) that also come with a relay link (`/relay/<id>/index.m3u8`). */
    val relayedEpisodes: MutableSet<String> get() = media.relayed

    /** Each call that the server has answered, as "METHOD /path". */
    val requests: MutableList<String> = CopyOnWriteArrayList()

    /** The views that a movie has counted. */
    fun views(slug: String): Int? = catalog.movie(slug)?.views

    /** The Android build that `app-version` offers (catalog.json's `appVersion`). */
    var appVersion by catalog::appVersion

    /** The largest page of movies that the server gives (the site caps the limit it is asked for). */
    var maxPageSize by catalog::maxPageSize

    fun activeVisitorIds() = routes.activeVisitorIds()

    /** Sends the user an unread notification (kind "movie" or "general") with a site link. */
    fun notify(username: String, kind: String, title: String, link: String?) = accounts.notify(username, kind, title, link)

    fun start(): SiteApiServer = apply { server.start() }

    fun stop() = server.stop(0)

    /** The bytes that GET /media/<episode id>/<name> serves. */
    fun segmentBytes(episodeId: String, name: String): ByteArray = media.segment(catalog.episode(episodeId)!!, name)

    /** Writes this server's certificate to a trust store and makes this JVM trust it. */
    fun trustThisServer(file: File = File.createTempFile("site-api", ".p12")): File {
        // A server started before in this JVM (a test sandbox has its own) stays trusted too.
        val previous = System.getProperty("javax.net.ssl.trustStore")?.let(::File)?.takeIf { it.name.startsWith("site-api") && it.exists() }
        val store = KeyStore.getInstance("PKCS12").apply {
            if (previous == null) load(null, null) else previous.inputStream().use { load(it, "changeit".toCharArray()) }
        }
        store.setCertificateEntry("site-api-$port", certificate.certificate)
        file.outputStream().use { store.store(it, "changeit".toCharArray()) }
        System.setProperty("javax.net.ssl.trustStore", file.absolutePath)
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit")
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
        // Also for connections whose default was set up before these properties (Firebase's, at start).
        val trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply { init(store) }
        val context = SSLContext.getInstance("TLS").apply { init(null, trust.trustManagers, null) }
        SSLContext.setDefault(context)
        HttpsURLConnection.setDefaultSSLSocketFactory(context.socketFactory)
        return file
    }

    /** The domain config that the app stores to use this server (schema of data/RuntimeDomainConfig.kt). */
    fun domainConfigJson(configVersion: Long = 4_000_000_000_000L): String = JsonCodec.write(routes.domainConfig(origin, configVersion))

    private fun handle(exchange: HttpExchange) {
        val reply = try {
            val uri = exchange.requestURI
            requests += "${exchange.requestMethod} ${uri.rawPath}"
            val query = uri.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.associate { part ->
                URLDecoder.decode(part.substringBefore('='), "UTF-8") to URLDecoder.decode(part.substringAfter('=', ""), "UTF-8")
            }
            val text = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            val body = runCatching { JsonCodec.parse(text).obj() }.getOrElse { throw ApiError(400, "Dữ liệu gửi lên không hợp lệ.") }
            val headers = exchange.requestHeaders.entries.associate { it.key.lowercase() to it.value.first() }
            val path = uri.rawPath.split('/').filter { it.isNotEmpty() }.map { URLDecoder.decode(it, "UTF-8") }
            routes.answer(Call(exchange.requestMethod, path, query, headers, body), origin)
        } catch (error: ApiError) {
            Reply.json(mapOf("status" to "error", "message" to error.message), error.status)
        } catch (error: Exception) {
            Reply.json(mapOf("status" to "error", "message" to "Lỗi máy chủ: ${error.message}"), 500)
        }
        exchange.responseHeaders.add("Content-Type", reply.type)
        exchange.sendResponseHeaders(reply.status, if (reply.bytes.isEmpty()) -1 else reply.bytes.size.toLong())
        exchange.responseBody.use { it.write(reply.bytes) }
    }

    companion object {
        /** Starts the server on the given port (default 8443), writes its trust store, and serves until stopped. */
        @JvmStatic
        fun main(args: Array<String>) {
            val server = SiteApiServer(args.firstOrNull()?.toInt() ?: 8443).start()
            val trustStore = server.trustThisServer(File(args.getOrNull(1) ?: "target/site-api-truststore.p12").absoluteFile)
            println("Site API stand-in at ${server.origin}")
            println("Trust store: $trustStore (password changeit, type PKCS12)")
            println("Domain config for the app: ${server.domainConfigJson()}")
            Thread.currentThread().join()
        }
    }
}
