/*
 * Keeps the watch history for the current owner in a StateFlow, stored on disk through
 * WatchHistoryStore and mirrored to the server through SolneRoApi. activate sets the owner and
 * token as a numbered session, and later work captures that session and drops its results once
 * isActiveLocked shows a newer one replaced it. recordProgress writes entries locally and queues
 * uploads, and remove marks slugs as removed and queues deletes. sync pulls remote history, merges
 * it with local entries and queues pending work again. Local reads and writes and the removed-slug
 * set change only under sessionGuard, while network calls run on the IO scope outside that lock,
 * serialized by two mutexes.
 */
package me.solnero.mobile.data

import android.content.Context
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Turns a server timestamp into epoch milliseconds, trying a pattern with milliseconds before one
 * without, both with an ISO offset and strict parsing; blank or unmatched text gives null so the
 * caller can fall back.
 */
private fun parseServerTimestamp(value: String): Long? {
    if (value.isBlank()) return null
    val patterns = listOf(
        "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
        "yyyy-MM-dd'T'HH:mm:ssXXX"
    )
    for (pattern in patterns) {
        try {
            // A new formatter is built on each pass, since SimpleDateFormat is not thread-safe and
            // this runs on IO threads.
            val formatter = SimpleDateFormat(pattern, Locale.US).apply {
                timeZone = TimeZone.getTimeZone("UTC")
                isLenient = false
            }
            return formatter.parse(value)?.time ?: continue
        } catch (e: Throwable) {
            // Not in this pattern; try the next one.
        }
    }
    return null
}

class WatchHistoryRepository private constructor(
    context: Context,
    private val api: SolneRoApi
) {
    /**
     * Only the application context is kept, because the single instance lives as long as the
     * process.
     */
    private val appContext = context.applicationContext
    /**
     * SupervisorJob keeps one failed upload or sync from cancelling the other launched jobs.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Shared by uploads and deletes, so only one of them talks to the server at a time.
     */
    private val uploadMutex = Mutex()
    /**
     * Keeps two syncs from merging into the store at the same time.
     */
    private val syncMutex = Mutex()
    /**
     * Guards changes to activeSession, removedEntries and every read-modify-write of
     * WatchHistoryStore.
     */
    private val sessionGuard = Any()
    /**
     * Slugs removed locally whose server delete is not yet confirmed, keyed by owner so marks for
     * the null owner and for an account stay apart.
     */
    private val removedEntries = LinkedHashSet<RemovedHistoryKey>()

    /**
     * Written only under sessionGuard but read without it at the start of refresh, recordProgress
     * and remove; the work that follows checks the captured copy with isActiveLocked.
     */
    @Volatile
    private var activeSession = HistorySession(null, null, 0L)
    /**
     * Starts with the null-owner history until activate switches owners.
     */
    private val mutableHistory = MutableStateFlow(WatchHistoryStore.load(appContext, null))
    val history: StateFlow<List<WatchHistoryItem>> = mutableHistory.asStateFlow()

    /**
     * Owner and token are trimmed and blank becomes null, so " " and null count as the same
     * session value.
     */
    fun activate(ownerId: String?, accessToken: String?) {
        val normalizedOwnerId = ownerId?.trim()?.takeIf(String::isNotBlank)
        val normalizedAccessToken = accessToken?.trim()?.takeIf(String::isNotBlank)

        val session = synchronized(sessionGuard) {
            val current = activeSession
            if (current.ownerId == normalizedOwnerId && current.accessToken == normalizedAccessToken) {
                // This is a non-local return from activate: the same owner and token means no
                // reload and no sync.
                return
            }
            HistorySession(
                ownerId = normalizedOwnerId,
                accessToken = normalizedAccessToken,
                generation = current.generation + 1L
            ).also { activeSession = it }
        }

        // Loaded outside the lock, so the session is checked again before publishing in case
        // another activate ran in the meantime.
        val localHistory = WatchHistoryStore.load(appContext, session.ownerId)
        synchronized(sessionGuard) {
            if (isActiveLocked(session)) {
                // Rebuilds this owner's removed marks from disk, leaving other owners' marks in
                // memory, then hides those slugs from the published list.
                removedEntries.removeAll { it.ownerId == session.ownerId }
                WatchHistoryStore.loadRemovedSlugs(appContext, session.ownerId).forEach { slug ->
                    removedEntries.add(RemovedHistoryKey(session.ownerId, slug))
                }
                mutableHistory.value = localHistory.filterNot {
                    removedEntries.contains(RemovedHistoryKey(session.ownerId, it.slug))
                }
            }
        }
        // Only a session with both owner and token talks to the server; otherwise history stays
        // local.
        if (session.ownerId != null && session.accessToken != null) {
            scope.launch { sync(session) }
        }
    }

    fun refresh() {
        val session = activeSession
        if (session.ownerId != null && session.accessToken != null) {
            scope.launch { sync(session) }
        }
    }

    /**
     * Saves the playback position of one episode as the movie's single history entry, keyed by
     * slug.
     */
    fun recordProgress(
        movie: MovieDetail,
        episode: MovieEpisode,
        server: MovieServer,
        positionMs: Long,
        durationMs: Long
    ) {
        val watchedSeconds = positionMs / 1000
        val duration = durationMs / 1000
        // Skips the first five seconds and unknown lengths: positionMs 4_999 returns, and
        // durationMs 800 gives duration 0 and returns too, while positionMs 65_400 with durationMs
        // 1_800_000 stores 65 of 1800 seconds.
        if (positionMs < 5_000 || durationMs <= 0 || duration <= 0) return

        val session = activeSession
        val canSync = session.ownerId != null && session.accessToken != null
        val item = synchronized(sessionGuard) {
            if (!isActiveLocked(session)) return
            // The previous entry is read inside the lock to keep its id and songNgu flag; if it
            // has watchedAt 1000 and the clock reads 900, the new entry gets 1001, which
            // uploadItem compares to tell versions apart.
            val previous = WatchHistoryStore.load(appContext, session.ownerId)
                .firstOrNull { it.slug == movie.slug }
            // Always move forward past the stored timestamp so the newest entry wins.
            val monotonicWatchedAt = maxOf(
                System.currentTimeMillis(),
                (previous?.watchedAt ?: 0L) + 1L
            )
            // pendingSync is set only when the session can sync, so entries without an owner and
            // token never wait for upload.
            WatchHistoryItem(
                id = previous?.id,
                slug = movie.slug,
                name = movie.name,
                originName = movie.displayOriginName,
                posterUrl = normalizeMediaUrl(movie.displayPosterUrl),
                episode = episode.displayName,
                episodeSlug = episode.slug,
                serverName = server.rawName,
                providerCode = server.stableProviderCode,
                serverCode = server.stableServerCode,
                lang = server.stableTrackType,
                watchPath = canonicalWatchPath(
                    movieSlug = movie.slug,
                    episodeSlug = episode.slug.orEmpty(),
                    providerCode = server.stableProviderCode,
                    serverCode = server.stableServerCode
                ),
                duration = movie.time,
                songNgu = previous?.songNgu == true ||
                    movie.lang?.contains("song ngữ", ignoreCase = true) == true,
                watchedSeconds = watchedSeconds,
                totalSeconds = duration,
                watchedAt = monotonicWatchedAt,
                pendingSync = canSync
            ).also { current ->
                removedEntries.remove(RemovedHistoryKey(session.ownerId, movie.slug))
                // Clearing the removed mark means watching a removed movie again brings it back
                // and makes its queued delete skip.
                WatchHistoryStore.clearRemoved(appContext, movie.slug, session.ownerId)
                mutableHistory.value = WatchHistoryStore.upsert(appContext, current, session.ownerId)
            }
        }
        if (canSync) enqueueUpload(item, session)
    }

    private suspend fun sync(session: HistorySession) {
        syncMutex.withLock { syncLocked(session) }
    }

    /**
     * Each network await is followed by a session check, since the owner or token may change while
     * a request is in flight.
     */
    private suspend fun syncLocked(session: HistorySession) {
        val token = session.accessToken ?: return
        val ownerId = session.ownerId ?: return
        if (!isActive(session)) return
        // Any exception becomes null and is handled as the server being unreachable.
        val response = runCatching { api.getWatchHistory(bearer(token)) }.getOrNull()
        if (!isActive(session)) return
        if (response == null) {
            // Server unreachable: retry uploads still waiting locally.
            WatchHistoryStore.load(appContext, ownerId)
                .filter { it.pendingSync }
                .forEach { enqueueUpload(it, session) }
            return
        }

        // Remote entries with a blank movie slug or name are dropped; an unreadable timestamp
        // falls back to now minus the list index, so items 0, 1 and 2 get now, now-1 and now-2 ms
        // and keep the server's order.
        val remote = response.data?.items.orEmpty().mapIndexedNotNull { index, item ->
            val movie = item.movie
            if (movie.slug.isBlank() || movie.name.isBlank()) return@mapIndexedNotNull null
            WatchHistoryItem(
                id = item.id,
                slug = movie.slug,
                name = movie.name,
                originName = movie.displayOriginName,
                posterUrl = normalizeMediaUrl(movie.displayPosterUrl),
                episode = item.episodeName.ifBlank { item.episodeSlug },
                episodeSlug = item.episodeSlug,
                serverName = item.serverName,
                providerCode = providerCodeFromWatchPath(item.watchPath).orEmpty(),
                serverCode = item.serverCode,
                lang = item.lang,
                watchPath = item.watchPath,
                duration = movie.time,
                songNgu = movie.songNgu == true,
                watchedSeconds = item.watchTimeSeconds.coerceAtLeast(0),
                totalSeconds = item.durationSeconds?.coerceAtLeast(0) ?: 0L,
                watchedAt = parseServerTimestamp(item.watchedAt)
                    ?: (System.currentTimeMillis() - index),
                pendingSync = false
            )
        }
        // Filled inside the lock and used after it, so the network work queued below starts
        // outside sessionGuard.
        val pendingUploads: List<WatchHistoryItem>
        val removedSlugs: Set<String>
        synchronized(sessionGuard) {
            if (!isActiveLocked(session)) return
            val currentLocal = WatchHistoryStore.load(appContext, ownerId)
            removedSlugs = removedEntries
                .filter { it.ownerId == ownerId }
                .map { it.slug }
                .toSet()
            // Remote copies of locally removed slugs are ignored, so the merge cannot bring them
            // back before the server confirms the delete.
            val unresolvedRemote = remote.filterNot { removedSlugs.contains(it.slug) }
            // Local entries still marked pendingSync with at least five watched seconds are
            // uploaded again.
            pendingUploads = currentLocal.filter {
                !removedSlugs.contains(it.slug) &&
                    it.watchedSeconds >= 5 &&
                    it.pendingSync
            }
            // The merged list is stored for this owner, again without removed slugs, and the
            // stored result becomes the visible history.
            val mergedHistory = mergeWatchHistory(currentLocal, unresolvedRemote)
            mutableHistory.value = WatchHistoryStore.replace(
                appContext,
                mergedHistory.filterNot { removedSlugs.contains(it.slug) },
                ownerId
            )
        }
        // Every removal mark still held for this owner gets another delete attempt on each sync.
        removedSlugs.forEach { slug ->
            enqueueDelete(session, slug, RemovedHistoryKey(ownerId, slug))
        }
        pendingUploads.forEach { enqueueUpload(it.copy(pendingSync = true), session) }
    }

    /**
     * The removal mark is kept in memory and on disk before the local entry goes, so uploads and
     * syncs skip the slug until the server confirms the delete.
     */
    fun remove(item: WatchHistoryItem) {
        val session = activeSession
        synchronized(sessionGuard) {
            if (!isActiveLocked(session)) return
            removedEntries.add(RemovedHistoryKey(session.ownerId, item.slug))
            WatchHistoryStore.markRemoved(appContext, item.slug, session.ownerId)
            WatchHistoryStore.remove(appContext, item.slug, session.ownerId)
            mutableHistory.value = WatchHistoryStore.load(appContext, session.ownerId)
        }
        // Without a token or owner enqueueDelete returns at once and the mark stays.
        enqueueDelete(session, item.slug, RemovedHistoryKey(session.ownerId, item.slug))
    }

    /**
     * Entries without an episode slug are never uploaded, and nothing is uploaded for a session
     * lacking a token or owner.
     */
    private fun enqueueUpload(item: WatchHistoryItem, session: HistorySession) {
        val episodeSlug = item.episodeSlug?.takeIf(String::isNotBlank) ?: return
        val token = session.accessToken ?: return
        if (session.ownerId == null) return
        scope.launch { uploadMutex.withLock { uploadItem(item, session, token, episodeSlug) } }
    }

    /**
     * Uploads one entry, then either stores the server id locally or, if the slug was removed
     * during the request, deletes it on the server again.
     */
    private suspend fun uploadItem(
        item: WatchHistoryItem,
        session: HistorySession,
        token: String,
        episodeSlug: String
    ) {
        val removedKey = RemovedHistoryKey(session.ownerId, item.slug)
        // Stops when the session changed, the slug is marked removed or the local entry is gone.
        val current = synchronized(sessionGuard) {
            if (!isActiveLocked(session) || removedEntries.contains(removedKey)) return
            WatchHistoryStore.load(appContext, session.ownerId)
                .firstOrNull { it.slug == item.slug }
        } ?: return
        // A newer local entry replaced this one; its own upload will follow.
        if (current.watchedAt != item.watchedAt) return
        // An entry without a stored path gets one built from slug, episode and codes, taking the
        // provider code from serverName when providerCode is blank.
        val watchPath = item.watchPath ?: canonicalWatchPath(
            movieSlug = item.slug,
            episodeSlug = episodeSlug,
            providerCode = item.providerCode.ifBlank { parseMovieServerIdentity(item.serverName.orEmpty()).providerCode },
            serverCode = item.serverCode
        )
        val response = runCatching {
            api.recordWatchHistory(
                authorization = bearer(token),
                slug = item.slug,
                request = RecordWatchHistoryRequest(
                    episodeSlug = episodeSlug,
                    episodeName = item.episode.orEmpty(),
                    serverName = item.serverName.orEmpty(),
                    serverCode = item.serverCode,
                    lang = item.lang,
                    watchPath = watchPath,
                    watchTimeSeconds = item.watchedSeconds,
                    durationSeconds = item.totalSeconds
                )
            )
        }.getOrNull()

        // Checked again after the request, since remove may have run while it was in flight.
        val moved = synchronized(sessionGuard) { removedEntries.contains(removedKey) }
        // A failed request leaves pendingSync set, so the next sync retries it.
        if (response == null || !moved) {
            if (response != null && isActive(session)) {
                synchronized(sessionGuard) {
                    if (!isActiveLocked(session) || removedEntries.contains(removedKey)) return
                    // Only the same version is marked synced; a newer entry written during the
                    // upload keeps pendingSync and its own queued upload.
                    val saved = WatchHistoryStore.load(appContext, session.ownerId)
                        .firstOrNull { it.slug == item.slug }
                        ?.takeIf { it.watchedAt == item.watchedAt }
                        ?: return
                    // The server id replaces the stored one when the response has one.
                    mutableHistory.value = WatchHistoryStore.upsert(
                        context = appContext,
                        item = saved.copy(id = response.id ?: saved.id, pendingSync = false),
                        ownerId = session.ownerId
                    )
                }
            }
            return
        }
        // The entry was removed while uploading: delete it again on the server.
        val deleted = runCatching {
            api.removeWatchHistoryMovie(bearer(token), item.slug)
        }.getOrNull()?.deleted == true
        // On success the mark is cleared in memory and on disk; on failure it stays for the next
        // sync.
        if (deleted) {
            synchronized(sessionGuard) {
                removedEntries.remove(removedKey)
                WatchHistoryStore.clearRemoved(appContext, removedKey.slug, removedKey.ownerId)
            }
        }
    }

    private fun enqueueDelete(session: HistorySession, movieSlug: String, removedKey: RemovedHistoryKey) {
        val token = session.accessToken ?: return
        if (session.ownerId == null) return
        scope.launch { uploadMutex.withLock { deleteRemote(token, movieSlug, removedKey) } }
    }

    /**
     * Returns early if the mark was cleared after queueing, as happens when recordProgress writes
     * the slug again.
     */
    private suspend fun deleteRemote(token: String, movieSlug: String, removedKey: RemovedHistoryKey) {
        val removal = synchronized(sessionGuard) {
            removedEntries.contains(removedKey)
        }
        if (!removal) return
        val deleted = runCatching {
            api.removeWatchHistoryMovie(bearer(token), movieSlug)
        }.getOrNull()?.deleted == true
        // Only a reply with deleted == true clears the mark, so errors and other replies leave it
        // for the retry in the next sync.
        if (deleted) {
            synchronized(sessionGuard) {
                removedEntries.remove(removedKey)
                WatchHistoryStore.clearRemoved(appContext, removedKey.slug, removedKey.ownerId)
            }
        }
    }

    private fun bearer(token: String) = "Bearer $token"
    private fun isActive(session: HistorySession): Boolean = synchronized(sessionGuard) { isActiveLocked(session) }
    /**
     * The caller must hold sessionGuard; a session is current only if its generation, owner and
     * token all match the active one.
     */
    private fun isActiveLocked(session: HistorySession): Boolean =
        activeSession.generation == session.generation &&
            activeSession.ownerId == session.ownerId &&
            activeSession.accessToken == session.accessToken

    companion object {
        @Volatile
        private var instance: WatchHistoryRepository? = null

        /**
         * Double-checked creation: the first caller's context and api are used and later arguments
         * are ignored.
         */
        fun get(
            context: Context,
            api: SolneRoApi = SolneRoServices.api
        ): WatchHistoryRepository = instance ?: synchronized(this) {
            instance ?: WatchHistoryRepository(context, api).also { instance = it }
        }
    }
}
