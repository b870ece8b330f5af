/*
 * Holds a storage snapshot: device totals, downloaded files whose sizes are summed on each read,
 * and a used share clamped to 0–1.
 */
package me.solnero.mobile.ui

import java.io.File

internal data class DownloadStorageInfo(
    val totalBytes: Long,
    val freeBytes: Long,
    val downloadedFiles: List<File>
) {
    val downloadedBytes: Long
        get() = downloadedFiles.sumOf { it.length() }

    val usedFraction: Float
        get() = if (totalBytes <= 0L) 0f else ((totalBytes - freeBytes).toFloat() / totalBytes.toFloat()).coerceIn(0f, 1f)
}
