package me.solnero.mobile.data

import java.security.MessageDigest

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
    // An incoming item older than the stored copy is ignored; on equal watchedAt the incoming item
    // wins.
    if (existingNewest != null && existingNewest.watchedAt > item.watchedAt) {
        return normalizeWatchHistory(items, maximumItems)
    }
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
    val pendingLocal = normalizeWatchHistory(local, maximumItems).filter { item ->
        item.pendingSync &&
            item.watchedAt >= (remoteBySlug[item.slug]?.watchedAt ?: Long.MIN_VALUE)
    }
    return pendingLocal.fold(normalizeWatchHistory(remote, maximumItems)) { merged, item ->
        upsertWatchHistory(merged, item, maximumItems)
    }
}

fun watchHistoryTombstoneScopeKey(ownerId: String?): String =
    "removed_${watchHistoryScopeKey(ownerId)}"

fun watchHistoryScopeKey(ownerId: String?): String {
    // Trimming makes " u1" and "u1" share a scope.
    val owner = ownerId?.trim()?.takeIf { it.isNotBlank() }
        ?: return "items_guest_v2"
    // The key holds the first 24 hex digits of the digest, not the raw owner id.
    val fingerprint = MessageDigest.getInstance("SHA-256")
        .digest(owner.toByteArray(Charsets.UTF_8))
        .joinToString("") { byte -> "%02x".format(byte) }
        .take(24)
    return "items_user_$fingerprint"
}
