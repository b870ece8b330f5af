/*
 * STAND-IN for the site's HTTP API: the answer to each call, computed from the catalogue and the
 * accounts kept while the server runs. See SiteApiServer.kt.
 */
package siteapi

import java.time.Duration
import java.time.Instant

internal class Routes(private val catalog: Catalog, private val accounts: Accounts, private val media: Media) {
    private val views = mutableMapOf<Pair<String, String>, Instant>()
    private val visitors = mutableMapOf<String, Instant>()

    /** Visitor ids with a heartbeat in the last two minutes. */
    fun activeVisitorIds(): Set<String> = synchronized(visitors) { visitors.keys.toSet() }

    fun domainConfig(origin: String, configVersion: Long) = mapOf(
        "schemaVersion" to 1, "configVersion" to configVersion, "supportEmail" to "hotro@solnero.example",
        "webBaseUrl" to origin, "apiBaseUrl" to origin, "uploadBaseUrl" to origin, "mediaBaseUrl" to origin,
        "cdnBaseUrl" to origin, "hlsGatewayBaseUrl" to origin, "bootstrapUrls" to listOf("$origin/client-config"),
    )

    private fun ok(data: Any?) = Reply.json(mapOf("status" to "success", "data" to data))

    private fun movie(slug: String) = catalog.movie(slug) ?: throw ApiError(404, "Không tìm thấy phim.")

    private fun now() = accounts.now()

    fun answer(call: Call, origin: String): Reply {
        val p = call.path
        val m = call.method
        fun at(vararg parts: String) = p.size == parts.size && parts.indices.all { parts[it] == "*" || parts[it] == p[it] }
        return when {
            // Catalogue
            m == "GET" && at("phim") -> Reply.json(catalog.page(catalog.filter(call.query), call.query))
            m == "GET" && at("phim", "hot") -> Reply.json(mapOf("status" to "success", "data" to mapOf(
                "items" to catalog.movies.filter { it.hot }.sortedByDescending { it.views }.take(call.query["limit"]?.toIntOrNull() ?: 10).map(catalog::card))))
            m == "GET" && at("phim", "filters", "options") -> Reply.json(mapOf(
                "categories" to catalog.categories.map { mapOf("id" to "c-${it["slug"]}", "name" to it["name"], "slug" to it["slug"]) },
                "countries" to catalog.countries.map { mapOf("id" to "n-${it["slug"]}", "name" to it["name"], "slug" to it["slug"]) }))
            m == "GET" && at("phim", "topics") -> ok(mapOf("items" to catalog.topics.map(catalog::topicJson)))
            m == "GET" && at("phim", "topics", "slug", "*") -> ok(mapOf("item" to catalog.topics.firstOrNull { it["slug"] == p[3] }
                ?.let(catalog::topicJson) ?: throw ApiError(404, "Không tìm thấy chủ đề.")))
            m == "GET" && at("phim", "comments", "latest") -> latestComments(call.query["limit"]?.toIntOrNull() ?: 8)
            m == "GET" && at("phim", "favorites", "me") -> favorites(accounts.authorize(call.authorization))
            m == "GET" && at("phim", "history", "me") -> Reply.json(accounts.historyJson(accounts.authorize(call.authorization)))
            m == "DELETE" && at("phim", "history", "movie", "*") -> removeHistory(accounts.authorize(call.authorization), p[3])
            m == "GET" && at("phim", "requests", "me") -> Reply.json(mapOf("data" to mapOf("items" to accounts.authorize(call.authorization).requests.reversed())))
            m == "POST" && at("phim", "requests") -> createRequest(accounts.authorize(call.authorization), call.body)
            m == "POST" && at("phim", "requests", "*", "replies") -> replyRequest(accounts.authorize(call.authorization), p[2], call.body)
            m == "GET" && at("phim", "episodes", "*", "playback-url") -> (catalog.episode(p[2]) ?: throw ApiError(404, "Không tìm thấy tập phim.")).let { episode ->
                Reply.json(mapOf("episodeId" to episode.id, "linkM3u8" to if (episode.media == "protected") media.protectedUrl(episode, origin) else "$origin/media/${episode.id}/index.m3u8"))
            }
            m == "GET" && at("phim", "*") -> Reply.json(catalog.detail(movie(p[1]), origin, media))
            m == "GET" && at("phim", "*", "comments") -> Reply.json(mapOf("status" to "success", "data" to mapOf("items" to comments(movie(p[1]).slug, accounts.userOrNull(call.authorization)))))
            m == "POST" && at("phim", "*", "comments") -> createComment(accounts.authorize(call.authorization), movie(p[1]).slug, call.body)
            m == "POST" && at("phim", "*", "comments", "*", "reaction") -> react(accounts.authorize(call.authorization), p[1], p[3], call.body.str("reaction"))
            m == "POST" && at("phim", "*", "favorite") -> setFavorite(accounts.authorize(call.authorization), movie(p[1]).slug, true)
            m == "DELETE" && at("phim", "*", "favorite") -> setFavorite(accounts.authorize(call.authorization), movie(p[1]).slug, false)
            m == "POST" && at("phim", "*", "history") -> recordHistory(accounts.authorize(call.authorization), movie(p[1]), call.body)
            // Website API
            m == "GET" && at("api", "phim", "az") -> {
                val letter = call.query["startsWith"]?.trim()?.uppercase().orEmpty()
                Reply.json(catalog.page(catalog.filter(call.query - "keyword").filter { catalog.firstLetter(it) == letter }, call.query))
            }
            m == "GET" && at("api", "homepage-sliders") -> Reply.json(catalog.sliderSections(call.query["offset"]?.toIntOrNull() ?: 0, call.query["limit"]?.toIntOrNull() ?: 6))
            m == "GET" && at("api", "viewer-country") -> Reply.json(mapOf("countryCode" to catalog.viewerCountry))
            m == "GET" && (at("client-config") || at("api", "client-config")) ->
                // This server has no key that the app trusts, so the config goes unsigned (the app keeps its stored one).
                Reply.json(mapOf("status" to "success", "data" to domainConfig(origin, 4_000_000_000_000L)))
            m == "GET" && at("site-settings") -> ok(mapOf("settings" to catalog.settings + ("homepageSliderRows" to JsonCodec.write(catalog.sliders))))
            m == "GET" && at("app-version") -> Reply.json(catalog.appVersion - "apkPath" + ("apkUrl" to origin + catalog.appVersion["apkPath"]))
            // Accounts
            m == "POST" && at("auth", "register") -> Reply.json(accounts.register(call.body))
            m == "POST" && at("auth", "login") -> Reply.json(accounts.login(call.body.str("username"), call.body["password"] as? String))
            m == "POST" && at("auth", "google") -> Reply.json(accounts.google(call.body.str("idToken")))
            // The same answer whether or not the account exists, so the reply tells nobody which accounts there are.
            m == "POST" && at("auth", "forgot-password") -> {
                // Only checks that an identifier was sent: no account is looked up and no email
                // goes out here, although the reply says reset instructions were sent to the
                // account's email.
                call.body.str("identifier") ?: throw ApiError(400, "Vui lòng nhập email hoặc tên đăng nhập.")
                Reply.json(mapOf("status" to "success", "message" to "Nếu tài khoản tồn tại, hướng dẫn đặt lại mật khẩu đã được gửi tới email của bạn."))
            }
            m == "GET" && at("auth", "me") -> Reply.json(mapOf("user" to accounts.authorize(call.authorization).json()))
            m == "PATCH" && at("auth", "me") -> updateProfile(accounts.authorize(call.authorization), call.body)
            m == "GET" && at("auth", "preferences") -> preferences(accounts.authorize(call.authorization))
            m == "PATCH" && at("auth", "preferences") -> accounts.authorize(call.authorization).let { user ->
                call.body.filterKeys { it in user.preferences }.forEach { (key, value) -> if (value is Boolean) user.preferences[key] = value }
                preferences(user)
            }
            m == "POST" && at("auth", "tv", "code") -> accounts.authorize(call.authorization).let { user ->
                Reply.json(mapOf("status" to "success", "data" to mapOf("pairing" to accounts.pairingJson(accounts.createPairing(user)))))
            }
            m == "GET" && at("auth", "tv", "code", "*") -> accounts.authorize(call.authorization).let { user ->
                val pairing = accounts.pairings.firstOrNull { it.id == p[3] && it.user == user } ?: throw ApiError(404, "Không tìm thấy mã kết nối.")
                Reply.json(mapOf("status" to "success", "data" to mapOf("pairing" to accounts.pairingJson(pairing))))
            }
            m == "GET" && at("auth", "tv", "devices") -> accounts.authorize(call.authorization).let { user ->
                Reply.json(mapOf("status" to "success", "data" to mapOf("devices" to accounts.pairings
                    .filter { it.user == user && it.connectedAt != null && !it.disconnected }
                    .map { mapOf("id" to it.id, "deviceId" to "tv-${it.id}", "deviceName" to it.deviceName, "connectedAt" to it.connectedAt.toString(), "updatedAt" to it.connectedAt.toString()) })))
            }
            m == "DELETE" && at("auth", "tv", "devices", "*") -> accounts.authorize(call.authorization).let { user ->
                val pairing = accounts.pairings.firstOrNull { it.id == p[3] && it.user == user && it.connectedAt != null && !it.disconnected }
                    ?: throw ApiError(404, "Không tìm thấy thiết bị.")
                pairing.disconnected = true
                Reply.json(mapOf("disconnected" to true, "id" to pairing.id))
            }
            m == "POST" && at("stub", "tv", "connect") -> accounts.connectTv(call.body.str("code"), call.body.str("deviceName")).let {
                Reply.json(mapOf("status" to "success", "data" to mapOf("pairing" to accounts.pairingJson(it))))
            }
            m == "GET" && at("notifications") -> Reply.json(accounts.notificationsJson(accounts.authorize(call.authorization)))
            m == "PATCH" && at("notifications", "*") -> accounts.authorize(call.authorization).let { user ->
                val item = user.notifications.firstOrNull { it["id"] == p[1] } ?: throw ApiError(404, "Không tìm thấy thông báo.")
                item["read"] = call.body["read"] != false
                item["updatedAt"] = now().toString()
                Reply.json(accounts.notificationsJson(user))
            }
            m == "PATCH" && at("notifications") -> accounts.authorize(call.authorization).let { user ->
                val ids = call.body["ids"].list().map { it.toString() }
                when (call.body.str("action")) {
                    "mark-read" -> user.notifications.filter { ids.isEmpty() || it["id"] in ids }.forEach { it["read"] = true }
                    "delete" -> user.notifications.removeAll { ids.isEmpty() || it["id"] in ids }
                    else -> throw ApiError(400, "Thao tác không hợp lệ.")
                }
                Reply.json(accounts.notificationsJson(user))
            }
            m == "POST" && at("analytics", "active-visitors") -> {
                call.body.str("visitorId") ?: throw ApiError(400, "Thiếu mã khách truy cập.")
                synchronized(visitors) {
                    visitors[call.body.str("visitorId")!!] = now()
                    visitors.values.removeAll { Duration.between(it, now()).seconds > 120 }
                    Reply.json(mapOf("status" to "success", "activeVisitors" to visitors.size))
                }
            }
            m == "POST" && at("movie-views", "app") -> recordView(call.headers["x-solnero-install-id"], movie(call.body.str("slug") ?: ""))
            // Media
            m == "GET" && p.size == 3 && p[0] == "uploads" && (p[1] == "posters" || p[1] == "backdrops" || p[1] == "topics") ->
                Reply(200, "image/png", media.poster(p[2].removeSuffix(".png"), if (p[1] == "posters") 20 else 32, if (p[1] == "posters") 30 else 18))
            m == "GET" && at("uploads", "subtitles", "*") -> Reply.text(media.subtitle(p[2].substringAfterLast('.')), "text/plain; charset=utf-8")
            // The body is a few bytes of plain text naming the requested file, not an Android
            // package, so anything that tries to install or unpack this download gets no valid
            // package, unlike a site serving a real app file under this content type.
            m == "GET" && at("uploads", "app", "*") -> Reply(200, "application/vnd.android.package-archive", "stand-in package ${p[2]}".toByteArray())
            m == "GET" && at("media", "*", "index.m3u8") -> Reply.text(media.playlist(media.available(episode(p[1], allowProtected = false)), ""), "application/vnd.apple.mpegurl")
            // The relay route: the same stream through another way in, up while the source's own is down.
            m == "GET" && at("relay", "*", "index.m3u8") -> Reply.text(media.playlist(episode(p[1], allowProtected = false), ""), "application/vnd.apple.mpegurl")
            m == "GET" && at("relay", "*", "*") -> Reply(200, "video/mp2t", media.segment(episode(p[1], allowProtected = false), p[2]))
            m == "GET" && at("media", "*", "*") -> Reply(200, if (p[2].endsWith(".png")) "image/png" else "video/mp2t", media.segment(episode(p[1], allowProtected = true), p[2]))
            m == "GET" && at("proxy_m3u8") -> media.protectedEpisode(call.query["t"]).let { episode ->
                Reply.text(media.playlist(episode, "$origin/media/${episode.id}/"), "application/vnd.apple.mpegurl")
            }
            m == "GET" && at("embed", "*") -> episode(p[1], allowProtected = true).let { episode ->
                Reply.text("<!doctype html><html><body style=\"margin:0;background:#000\"><video id=\"player\" controls autoplay playsinline " +
                    "style=\"width:100%;height:100%\" src=\"$origin/media/${episode.id}/index.m3u8\"></video></body></html>", "text/html; charset=utf-8")
            }
            else -> throw ApiError(404, "Không tìm thấy đường dẫn.")
        }
    }

    private fun episode(id: String, allowProtected: Boolean): Episode {
        val episode = catalog.episode(id) ?: throw ApiError(404, "Không tìm thấy tập phim.")
        if (episode.media == "protected" && !allowProtected) throw ApiError(403, "Tập phim này cần liên kết phát có hạn.")
        return episode
    }

    private fun favorites(user: User) = Reply.json(mapOf("data" to mapOf("items" to user.favorites.sortedByDescending { it.second }.mapNotNull { (slug, at) ->
        catalog.movie(slug)?.let { mapOf("id" to "f-$slug", "favoritedAt" to at.toString(), "movie" to catalog.card(it)) }
    })))

    private fun setFavorite(user: User, slug: String, favorite: Boolean): Reply = synchronized(user) {
        user.favorites.removeAll { it.first == slug }
        if (favorite) user.favorites += slug to now()
        Reply.json(mapOf("status" to "success"))
    }

    private fun recordHistory(user: User, movie: Movie, body: Map<String, Any?>): Reply = synchronized(user) {
        val episodeSlug = body.str("episodeSlug") ?: throw ApiError(400, "Thiếu tập phim.")
        val existing = user.history.firstOrNull { it["movie"] == movie.slug }
        val item = existing ?: mutableMapOf<String, Any?>("id" to accounts.newId("h"), "movie" to movie.slug).also { user.history += it }
        item += mapOf(
            "episodeSlug" to episodeSlug, "episodeName" to (body.str("episodeName") ?: episodeSlug), "serverName" to body.str("serverName").orEmpty(),
            "serverCode" to body.str("serverCode").orEmpty(), "lang" to body.str("lang"), "watchPath" to body.str("watchPath"),
            "watchTimeSeconds" to ((body["watchTimeSeconds"] as? Number)?.toLong() ?: 0L),
            "durationSeconds" to (body["durationSeconds"] as? Number)?.toLong(), "watchedAt" to now().toString(),
        )
        Reply.json(mapOf("saved" to true, "id" to item["id"]))
    }

    private fun removeHistory(user: User, slug: String): Reply = synchronized(user) {
        val removed = user.history.removeAll { it["movie"] == slug }
        Reply.json(mapOf("deleted" to removed))
    }

    private fun createRequest(user: User, body: Map<String, Any?>): Reply = synchronized(user) {
        val name = body.str("movieName")?.trim() ?: throw ApiError(400, "Vui lòng nhập tên phim.")
        val at = now().toString()
        val item = mutableMapOf<String, Any?>(
            "id" to accounts.newId("r"), "movieName" to name, "referenceUrl" to body.str("referenceUrl"), "description" to body.str("description"),
            "status" to "pending", "adminNote" to null, "createdAt" to at, "updatedAt" to at, "messages" to mutableListOf<Any?>(),
        )
        user.requests += item
        Reply.json(mapOf("data" to mapOf("item" to item)))
    }

    @Suppress("UNCHECKED_CAST")
    private fun replyRequest(user: User, id: String, body: Map<String, Any?>): Reply = synchronized(user) {
        val item = user.requests.firstOrNull { it["id"] == id } ?: throw ApiError(404, "Không tìm thấy yêu cầu.")
        val text = body.str("body")?.trim() ?: throw ApiError(400, "Vui lòng nhập nội dung.")
        val at = now().toString()
        (item["messages"] as MutableList<Any?>) += mapOf("id" to accounts.newId("rm"), "senderRole" to "user", "body" to text, "createdAt" to at, "updatedAt" to at)
        item["updatedAt"] = at
        Reply.json(mapOf("data" to mapOf("item" to item)))
    }

    private fun updateProfile(user: User, body: Map<String, Any?>): Reply = synchronized(user) {
        body.str("displayName")?.let { user.displayName = it }
        if (body.containsKey("bio")) user.bio = body["bio"] as? String
        body.str("gender")?.let {
            if (it !in setOf("male", "female", "other")) throw ApiError(400, "Giới tính không hợp lệ.")
            user.gender = it
        }
        if (body.containsKey("avatar")) user.avatar = (body["avatar"] as? String)?.takeIf { it.isNotBlank() }
        Reply.json(mapOf("user" to user.json()))
    }

    private fun preferences(user: User) = Reply.json(mapOf("data" to mapOf("preferences" to user.preferences)))

    private fun userJson(user: User) = mapOf("id" to user.id, "username" to user.username, "displayName" to user.displayName, "avatar" to user.avatar, "role" to user.role, "gender" to user.gender)

    private fun reactionsJson(comment: Comment, viewer: User?) =
        mapOf("like" to comment.count("like"), "dislike" to comment.count("dislike"), "myReaction" to viewer?.let { comment.reactions[it.id] })

    private fun commentJson(comment: Comment, viewer: User?): Map<String, Any?> = mapOf(
        "id" to comment.id, "body" to comment.body, "isSpoiler" to comment.isSpoiler, "isPinned" to false,
        "episodeName" to comment.episodeName, "episodePath" to comment.episodePath, "reactions" to reactionsJson(comment, viewer),
        "createdAt" to comment.createdAt.toString(), "updatedAt" to comment.createdAt.toString(), "user" to userJson(comment.user),
        "replies" to synchronized(accounts) { accounts.comments.filter { it.parentId == comment.id } }.sortedBy { it.createdAt }.map { commentJson(it, viewer) },
    )

    private fun comments(slug: String, viewer: User?) =
        synchronized(accounts) { accounts.comments.filter { it.movie == slug && it.parentId == null } }.sortedByDescending { it.createdAt }.map { commentJson(it, viewer) }

    private fun createComment(user: User, slug: String, body: Map<String, Any?>): Reply {
        val text = body.str("body")?.trim() ?: throw ApiError(400, "Vui lòng nhập nội dung bình luận.")
        val parentId = body.str("parentId")
        synchronized(accounts) {
            if (parentId != null && accounts.comments.none { it.id == parentId && it.movie == slug }) throw ApiError(404, "Không tìm thấy bình luận gốc.")
        }
        val comment = Comment(accounts.newId("c"), slug, user, text, body.bool("isSpoiler"), now(), parentId, body.str("episodeName"), body.str("episodePath"))
        synchronized(accounts) { accounts.comments += comment }
        return Reply.json(mapOf("status" to "success", "data" to mapOf("item" to commentJson(comment, user))))
    }

    /** A reaction replaces the user's earlier one; the same one again, or "none", takes it back. */
    private fun react(user: User, slug: String, commentId: String, reaction: String?): Reply = synchronized(accounts) {
        val comment = accounts.comments.firstOrNull { it.id == commentId && it.movie == slug } ?: throw ApiError(404, "Không tìm thấy bình luận.")
        when {
            reaction !in setOf("like", "dislike", "none", null) -> throw ApiError(400, "Tương tác không hợp lệ.")
            reaction == null || reaction == "none" || comment.reactions[user.id] == reaction -> comment.reactions.remove(user.id)
            else -> comment.reactions[user.id] = reaction
        }
        val reactions = reactionsJson(comment, user)
        Reply.json(mapOf("status" to "success", "data" to mapOf("commentId" to comment.id, "reactions" to reactions, "myReaction" to reactions["myReaction"])))
    }

    private fun latestComments(limit: Int): Reply {
        val all = synchronized(accounts) { accounts.comments.toList() }
        val items = all.sortedByDescending { it.createdAt }.take(limit).mapNotNull { comment ->
            val movie = catalog.movie(comment.movie) ?: return@mapNotNull null
            mapOf(
                "id" to comment.id, "body" to comment.body, "isSpoiler" to comment.isSpoiler, "createdAt" to comment.createdAt.toString(),
                "user" to userJson(comment.user), "reactions" to reactionsJson(comment, null),
                "movie" to mapOf("name" to movie.name, "slug" to movie.slug, "posterUrl" to "/uploads/posters/${movie.slug}.png", "thumbUrl" to "/uploads/backdrops/${movie.slug}.png"),
                "replyCount" to all.count { it.parentId == comment.id },
            )
        }
        val favoriteCounts = accounts.users.flatMap { user -> user.favorites.map { it.first } }.groupingBy { it }.eachCount()
        val commentCounts = all.groupingBy { it.movie }.eachCount()
        fun ranking(counts: Map<String, Int>) = counts.entries.sortedByDescending { it.value }.mapNotNull { (slug, _) ->
            catalog.movie(slug)?.let { movie ->
                mapOf("name" to movie.name, "slug" to slug, "posterUrl" to "/uploads/posters/$slug.png", "thumbUrl" to "/uploads/backdrops/$slug.png",
                    "commentCount" to (commentCounts[slug] ?: 0), "favoriteCount" to (favoriteCounts[slug] ?: 0), "trend" to "flat")
            }
        }
        return Reply.json(mapOf("status" to "success", "data" to mapOf("items" to items,
            "rankings" to mapOf("livelyMovies" to ranking(commentCounts), "favoriteMovies" to ranking(favoriteCounts)))))
    }

    /** One view per install and movie in six hours; later ones are skipped. */
    private fun recordView(installId: String?, movie: Movie): Reply = synchronized(views) {
        if (installId.isNullOrBlank()) throw ApiError(400, "Thiếu mã cài đặt.")
        val key = installId to movie.slug
        val skipped = views[key]?.let { Duration.between(it, now()).toHours() < 6 } == true
        if (!skipped) {
            views[key] = now()
            movie.views++
        }
        Reply.json(mapOf("status" to "success", "data" to mapOf("skipped" to skipped)))
    }
}
