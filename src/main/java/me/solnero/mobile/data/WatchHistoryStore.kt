/*
 * Keeps each account's watch history as a JSON list in SharedPreferences, under a key derived from
 * the owner id. Reads go through load, which normalizes the stored list and writes it back when it
 * changes. Writes load the list, change it and save it, all under the object's lock. Slugs removed
 * by a signed-in owner are kept as a separate string set. The top-level functions order,
 * deduplicate, cap and merge lists, and the store uses them for every write.
 */
package me.solnero.mobile.data

import android.content.Context
import android.content.SharedPreferences
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.security.MessageDigest

object WatchHistoryStore {

    /**
     * The Kotlin reflection factory is added last, so any built-in or registered adapters take
     * precedence for the types they handle.
     */
    private val adapter = Moshi.Builder()
        .addLast(KotlinJsonAdapterFactory())
        .build()
        .adapter<List<WatchHistoryItem>>(
            Types.newParameterizedType(List::class.java, WatchHistoryItem::class.java)
        )

    @Synchronized
    fun load(context: Context, ownerId: String? = null): List<WatchHistoryItem> {
        val prefs = preferences(context)
        val scopeKey = watchHistoryScopeKey(ownerId)
        val scopedJson = prefs.getString(scopeKey, null)
        // The unscoped legacy key could contain another account on shared devices,
        // so only the guest scope may adopt it.
        val json = scopedJson ?: (if (ownerId.isNullOrBlank()) prefs.getString(LegacyHistoryKey, null) else null)
            ?: return emptyList()
        // A null or malformed payload decodes to an empty list instead of throwing.
        val decoded = runCatching { adapter.fromJson(json).orEmpty() }
            .getOrDefault(emptyList())
        val normalized = normalizeWatchHistory(decoded)
        // The list is written back when normalization changed it, or when it was read from the
        // legacy key; the second case copies legacy data into the guest scope key.
        if (normalized != decoded || !prefs.contains(scopeKey)) {
            save(context, normalized, ownerId)
        }
        return normalized
    }

    @Deprecated("Record playback progress with upsert instead of creating an empty history item.")
    fun add(context: Context, movie: Movie, ownerId: String? = null) {
        // The return inside ifBlank leaves add itself, so a blank slug records nothing.
        val slug = movie.slug.ifBlank { return }
        if (movie.name.isBlank()) return
        upsert(
            context,
            WatchHistoryItem(
                slug = slug,
                name = movie.name,
                originName = movie.displayOriginName,
                posterUrl = normalizeMediaUrl(movie.displayPosterUrl),
                episode = movie.displayEpisode,
                duration = movie.time,
                songNgu = movie.songNgu == true,
            ),
            ownerId,
        )
    }

    @Synchronized
    fun upsert(context: Context, item: WatchHistoryItem, ownerId: String? = null): List<WatchHistoryItem> {
        // The nested load takes the same object monitor again, which is allowed because the lock
        // is reentrant, so the read and the save happen as one step.
        val updated = upsertWatchHistory(load(context, ownerId), item, maximumItems = MaximumItems)
        save(context, updated, ownerId)
        return updated
    }

    @Synchronized
    fun replace(context: Context, items: List<WatchHistoryItem>, ownerId: String? = null): List<WatchHistoryItem> {
        val normalized = normalizeWatchHistory(items)
        save(context, normalized, ownerId)
        return normalized
    }

    @Synchronized
    fun remove(context: Context, slug: String, ownerId: String? = null) {
        save(context, load(context, ownerId).filterNot { it.slug == slug }, ownerId)
    }

    @Synchronized
    fun loadRemovedSlugs(context: Context, ownerId: String?): Set<String> =
        preferences(context)
            .getStringSet(watchHistoryTombstoneScopeKey(ownerId), emptySet())
            .orEmpty()
            .filterNot { it.isBlank() }
            .toSet()

    @Synchronized
    fun markRemoved(context: Context, slug: String, ownerId: String?) {
        // Only signed-in owners get tombstones; for a null or blank owner this does nothing.
        if (slug.isBlank() || ownerId.isNullOrBlank()) return
        // The plus operator builds a new set, so the instance returned by getStringSet is never
        // modified.
        val removed = loadRemovedSlugs(context, ownerId) + slug
        preferences(context).edit()
            .putStringSet(watchHistoryTombstoneScopeKey(ownerId), removed)
            .apply()
    }

    @Synchronized
    fun clearRemoved(context: Context, slug: String, ownerId: String?) {
        if (slug.isBlank() || ownerId.isNullOrBlank()) return
        val removed = loadRemovedSlugs(context, ownerId) - slug
        preferences(context).edit()
            .putStringSet(watchHistoryTombstoneScopeKey(ownerId), removed)
            .apply()
    }

    private fun save(context: Context, items: List<WatchHistoryItem>, ownerId: String? = null) {
        preferences(context).edit()
            .putString(watchHistoryScopeKey(ownerId), adapter.toJson(items.take(MaximumItems)))
            .apply()
    }

    private fun preferences(context: Context) =
        context.getSharedPreferences(PreferencesName, Context.MODE_PRIVATE)

    private const val PreferencesName = "dao_phim_watch_history"
    private const val LegacyHistoryKey = "items"
    private const val MaximumItems = 100
}

/**
 * Sorting newest first before distinctBy keeps the newest entry per slug. For example, A@5, B@9,
 * A@7 becomes B@9, A@7. A negative maximum is coerced to 0, which gives an empty list.
 */
fun normalizeWatchHistory(items: List<WatchHistoryItem>, maximumItems: Int = 100): List<WatchHistoryItem> =
    items
        .asSequence()
        .filter { it.slug.isNotBlank() && it.name.isNotBlank() }
        .sortedByDescending { it.watchedAt }
        .distinctBy { it.slug }
        .take(maximumItems.coerceAtLeast(0))
        .toList()

fun upsertWatchHistory(
    items: List<WatchHistoryItem>,
    item: WatchHistoryItem,
    maximumItems: Int = 100,
): List<WatchHistoryItem> {
    if (item.slug.isBlank() || item.name.isBlank()) return normalizeWatchHistory(items, maximumItems)
    val existingNewest = items.filter { it.slug == item.slug }.maxByOrNull { it.watchedAt }
    // An incoming item older than the stored copy is ignored. On equal timestamps the incoming
    // item wins, because only a strictly newer stored copy blocks it.
    if (existingNewest != null && existingNewest.watchedAt > item.watchedAt) {
        return normalizeWatchHistory(items, maximumItems)
    }
    // The item is put first here, but normalization re-sorts the list, so its final position
    // depends only on watchedAt.
    val updated = listOf(item) + items.filterNot { it.slug == item.slug }
    return normalizeWatchHistory(updated, maximumItems)
}

/**
 * Starts from the remote snapshot and re-applies local items that are still
 * pending sync and at least as recent as their remote copy.
 */
fun mergeWatchHistory(
    local: List<WatchHistoryItem>,
    remote: List<WatchHistoryItem>,
    maximumItems: Int = 100,
): List<WatchHistoryItem> {
    val remoteBySlug = normalizeWatchHistory(remote, maximumItems).associateBy { it.slug }
    // Long.MIN_VALUE lets a pending item with no remote copy always pass. For example, remote
    // X@100 keeps local pending X@120 and drops X@90.
    val pendingLocal = normalizeWatchHistory(local, maximumItems).filter { item ->
        item.pendingSync &&
            item.watchedAt >= (remoteBySlug[item.slug]?.watchedAt ?: Long.MIN_VALUE)
    }
    // Each surviving local item is upserted into the remote snapshot in turn, replacing the remote
    // entry for the same slug.
    return pendingLocal.fold(normalizeWatchHistory(remote, maximumItems)) { merged, item ->
        upsertWatchHistory(merged, item, maximumItems)
    }
}

fun watchHistoryTombstoneScopeKey(ownerId: String?): String =
    "removed_${watchHistoryScopeKey(ownerId)}"

fun watchHistoryScopeKey(ownerId: String?): String {
    // The owner id is trimmed first, so " alice " and "alice" map to the same key; a null or blank
    // id maps to the guest key.
    val owner = ownerId?.trim()?.takeIf { it.isNotBlank() }
        ?: return "items_guest_v2"
    // The key holds only the first 24 hex characters of the SHA-256 digest, not the raw owner id.
    val fingerprint = MessageDigest.getInstance("SHA-256")
        .digest(owner.toByteArray(Charsets.UTF_8))
        .joinToString("") { byte -> "%02x".format(byte) }
        .take(24)
    return "items_user_$fingerprint"
}
