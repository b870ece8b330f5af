/*
 * STAND-IN for the site's accounts: users with checked passwords and bearer tokens, and the state
 * each user keeps while the server runs (profile, preferences, favourites, watch history,
 * notifications, movie requests, comments and reactions, TV pairing codes and devices).
 *
 * Sign-in with Google: this server can't verify a token that Google signed. Its policy: it takes
 * an ID token in JWT form (header.payload.signature, base64url) whose payload has iss
 * "accounts.google.com" or "https://accounts.google.com", an email, and an exp in the future, and
 * it does not check the signature. The Google sign-in stand-in of the tests hands over such a
 * token. The user is found by that email, or created.
 */
package siteapi

import java.security.SecureRandom
import java.time.Instant
import java.util.Base64

internal class ApiError(val status: Int, message: String) : Exception(message)

internal class User(
    val id: String,
    var username: String,
    var email: String,
    var password: String?,
    var displayName: String?,
    var gender: String = "other",
    var bio: String? = null,
    var avatar: String? = null,
    val role: String = "user",
    val isVip: Boolean = false,
    val vipExpiresAt: String? = null,
) {
    val preferences = linkedMapOf<String, Any?>(
        "autoNext" to true, "autoPlay" to true, "autoSkip" to true,
        "showComments" to true, "publicActivity" to true, "disableAds" to false,
    )
    val favorites = mutableListOf<Pair<String, Instant>>()
    val history = mutableListOf<MutableMap<String, Any?>>()
    val notifications = mutableListOf<MutableMap<String, Any?>>()
    val requests = mutableListOf<MutableMap<String, Any?>>()

    fun json(): Map<String, Any?> = mapOf(
        "id" to id, "email" to email, "username" to username, "displayName" to displayName,
        "avatar" to avatar, "role" to role, "gender" to gender, "bio" to bio, "coins" to 0,
        "achievementPower" to 0, "isVip" to isVip, "adFree" to false, "vipExpiresAt" to vipExpiresAt,
    )
}

internal class Comment(
    val id: String,
    val movie: String,
    val user: User,
    val body: String,
    val isSpoiler: Boolean,
    val createdAt: Instant,
    val parentId: String?,
    val episodeName: String? = null,
    val episodePath: String? = null,
) {
    val reactions = linkedMapOf<String, String>()
    var baseLike = 0
    var baseDislike = 0
    fun count(kind: String) = reactions.values.count { it == kind } + if (kind == "like") baseLike else baseDislike
}

internal class Pairing(val id: String, val code: String, val user: User, val expiresAt: Instant) {
    var connectedAt: Instant? = null
    var deviceName: String? = null
    var disconnected = false
}

internal class Accounts(data: Map<String, Any?>, private val catalog: Catalog, val now: () -> Instant) {
    private val random = SecureRandom()
    private var nextId = 100
    val users = mutableListOf<User>()
    private val tokens = mutableMapOf<String, User>()
    val comments = mutableListOf<Comment>()
    val pairings = mutableListOf<Pairing>()
    var pairingTtlSeconds = 300L

    fun newId(prefix: String) = synchronized(this) { "$prefix${nextId++}" }

    /** A new unread notification for the user, as the site sends when something happens for them. */
    fun notify(username: String, kind: String, title: String, link: String?) = synchronized(this) {
        val at = now().toString()
        users.first { it.username == username }.notifications +=
            mutableMapOf("id" to newId("n"), "kind" to kind, "title" to title, "body" to "", "link" to link, "read" to false, "createdAt" to at, "updatedAt" to at)
    }

    init {
        data["users"].list().map { it.obj() }.forEach { raw ->
            val user = User(
                raw.str("id")!!, raw.str("username")!!, raw.str("email")!!, raw.str("password"), raw.str("displayName"),
                raw.str("gender") ?: "other", raw.str("bio"), null, raw.str("role") ?: "user", raw.bool("isVip"), raw.str("vipExpiresAt"),
            )
            raw["favorites"].list().forEachIndexed { index, slug -> user.favorites += slug as String to Instant.parse("2026-12-0${index + 1}T00:00:00Z") }
            raw["history"].list().map { it.obj() }.forEach { item ->
                val movie = catalog.movie(item.str("movie")!!)!!
                val episode = movie.episodes.first { it.slug == item.str("episode") && it.serverName == item.str("server") }
                user.history += mutableMapOf(
                    "id" to newId("h"), "movie" to movie.slug, "episodeSlug" to episode.slug, "episodeName" to episode.name,
                    "serverName" to episode.serverName, "serverCode" to "", "lang" to movie.lang,
                    "watchPath" to "/xem-phim/${movie.slug}/${episode.slug}", "watchTimeSeconds" to item.int("watchTimeSeconds"),
                    "durationSeconds" to item.int("durationSeconds"), "watchedAt" to item.str("watchedAt"),
                )
            }
            raw["notifications"].list().map { it.obj() }.forEach { item ->
                user.notifications += (item + mapOf("id" to newId("n"), "updatedAt" to item["createdAt"])).toMutableMap()
            }
            raw["requests"].list().map { it.obj() }.forEach { item ->
                user.requests += (item + mapOf(
                    "id" to newId("r"), "updatedAt" to item["createdAt"],
                    "messages" to item["messages"].list().map { message ->
                        (message.obj() + mapOf("id" to newId("rm"), "updatedAt" to message.obj()["createdAt"])).toMutableMap()
                    }.toMutableList(),
                )).toMutableMap()
            }
            users += user
        }
        data["comments"].list().map { it.obj() }.forEach { raw ->
            comments += Comment(
                newId("c"), raw.str("movie")!!, users.first { it.username == raw.str("user") }, raw.str("body")!!,
                raw.bool("isSpoiler"), Instant.parse(raw.str("createdAt")), null,
            ).apply { baseLike = raw.int("like") ?: 0; baseDislike = raw.int("dislike") ?: 0 }
        }
    }

    private fun token(): String = ByteArray(24).also(random::nextBytes).joinToString("") { "%02x".format(it) }

    fun session(user: User): Map<String, Any?> = synchronized(this) {
        val token = token()
        tokens[token] = user
        mapOf("access_token" to token, "user" to user.json())
    }

    /** The user of "Authorization: Bearer <token>"; a missing or unknown token is a 401. */
    fun authorize(header: String?): User = synchronized(this) {
        val token = header?.takeIf { it.startsWith("Bearer ", ignoreCase = true) }?.substring(7)?.trim()
        token?.let(tokens::get) ?: throw ApiError(401, "Phiên đăng nhập không hợp lệ hoặc đã hết hạn.")
    }

    fun userOrNull(header: String?): User? = runCatching { authorize(header) }.getOrNull()

    fun login(identifier: String?, password: String?): Map<String, Any?> {
        val key = identifier?.trim()?.lowercase().orEmpty()
        val user = synchronized(this) { users.firstOrNull { it.username.lowercase() == key || it.email.lowercase() == key } }
        if (user == null || user.password == null || user.password != password) {
            throw ApiError(401, "Tên đăng nhập hoặc mật khẩu không đúng.")
        }
        return session(user)
    }

    fun register(body: Map<String, Any?>): Map<String, Any?> {
        val username = body.str("username")?.trim() ?: throw ApiError(400, "Vui lòng nhập tên đăng nhập.")
        val email = body.str("email")?.trim() ?: throw ApiError(400, "Vui lòng nhập email.")
        val password = body.str("password") ?: throw ApiError(400, "Vui lòng nhập mật khẩu.")
        if (!Regex("^[A-Za-z0-9_.]{3,30}$").matches(username)) throw ApiError(400, "Tên đăng nhập không hợp lệ.")
        if (!Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$").matches(email)) throw ApiError(400, "Email không hợp lệ.")
        if (password.length < 6) throw ApiError(400, "Mật khẩu phải có ít nhất 6 ký tự.")
        val user = synchronized(this) {
            if (users.any { it.username.equals(username, ignoreCase = true) }) throw ApiError(409, "Tên đăng nhập đã được sử dụng.")
            if (users.any { it.email.equals(email, ignoreCase = true) }) throw ApiError(409, "Email đã được sử dụng.")
            User(newId("u"), username, email, password, body.str("displayName")?.trim() ?: username).also { users += it }
        }
        return session(user)
    }

    fun google(idToken: String?): Map<String, Any?> {
        val claims = runCatching {
            val parts = idToken!!.split('.')
            require(parts.size == 3)
            JsonCodec.parse(String(Base64.getUrlDecoder().decode(parts[1]))).obj()
        }.getOrNull() ?: throw ApiError(401, "Mã đăng nhập Google không hợp lệ.")
        val issuer = claims.str("iss")
        val expires = (claims["exp"] as? Number)?.toLong() ?: 0L
        val email = claims.str("email")
        if (issuer !in setOf("accounts.google.com", "https://accounts.google.com") || email == null || expires <= now().epochSecond) {
            throw ApiError(401, "Mã đăng nhập Google không hợp lệ.")
        }
        val user = synchronized(this) {
            users.firstOrNull { it.email.equals(email, ignoreCase = true) }
                ?: User(newId("u"), email.substringBefore('@').replace(Regex("[^A-Za-z0-9_.]"), ""), email, null, claims.str("name")).also { users += it }
        }
        return session(user)
    }

    fun notificationsJson(user: User): Map<String, Any?> {
        val items = user.notifications.sortedByDescending { it["createdAt"] as String }
        return mapOf(
            "data" to mapOf(
                "items" to items,
                "counts" to mapOf(
                    "total" to items.size,
                    "movie" to items.count { it["kind"] == "movie" },
                    "general" to items.count { it["kind"] != "movie" },
                    "unread" to items.count { it["read"] != true },
                    "read" to items.count { it["read"] == true },
                ),
            ),
        )
    }

    fun historyJson(user: User) = mapOf(
        "data" to mapOf(
            "items" to user.history.sortedByDescending { it["watchedAt"] as String }.mapNotNull { item ->
                catalog.movie(item["movie"] as String)?.let { movie -> item - "movie" + ("movie" to catalog.card(movie)) }
            },
        ),
    )

    fun pairingJson(pairing: Pairing): Map<String, Any?> {
        val status = when {
            pairing.disconnected -> "disconnected"
            pairing.connectedAt != null -> "connected"
            now() >= pairing.expiresAt -> "expired"
            else -> "pending"
        }
        return mapOf(
            "id" to pairing.id,
            "code" to pairing.code.takeIf { status == "pending" },
            "status" to status,
            "expiresAt" to pairing.expiresAt.toString(),
            "connectedAt" to pairing.connectedAt?.toString(),
            "deviceName" to pairing.deviceName,
        )
    }

    fun createPairing(user: User): Pairing = synchronized(this) {
        val code = (1..6).map { random.nextInt(10) }.joinToString("")
        Pairing(newId("p"), code, user, now().plusSeconds(pairingTtlSeconds)).also { pairings += it }
    }

    /** The TV's part: a TV that shows the code connects it, while it is still pending. */
    fun connectTv(code: String?, deviceName: String?): Pairing = synchronized(this) {
        val pairing = pairings.firstOrNull { it.code == code && it.connectedAt == null && !it.disconnected }
            ?: throw ApiError(404, "Mã kết nối không tồn tại.")
        if (now() >= pairing.expiresAt) throw ApiError(410, "Mã kết nối đã hết hạn.")
        pairing.connectedAt = now()
        pairing.deviceName = deviceName ?: "Android TV"
        pairing
    }
}
