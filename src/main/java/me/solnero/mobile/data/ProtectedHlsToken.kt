/*
 * Extracts the expiry of a sealed token on /proxy_m3u8 URLs and schedules a refresh before it; any
 * nonconforming URL yields null.
 */
package me.solnero.mobile.data

import java.net.URI

private val SealedHlsTokenPattern =
  Regex("^v1\\.(\\d{10})\\.[A-Za-z0-9_-]{40,12000}$")

fun protectedHlsTokenExpiresAtMs(url: String): Long? =
  runCatching {
    val uri = URI(url)
    if (
      uri.scheme !in setOf("http", "https") ||
      uri.rawUserInfo != null ||
      uri.rawFragment != null ||
      uri.path != "/proxy_m3u8"
    ) {
      return null
    }
    val query = uri.rawQuery ?: return null
    if (!query.startsWith("t=")) return null
    if (query.contains('&')) return null
    val token = query.removePrefix("t=").takeIf(SealedHlsTokenPattern::matches) ?: return null
    // The ten-digit field is seconds, so 1234567890 becomes 1234567890000 ms.
    token.split('.')[1].toLong() * 1000L
  }.getOrNull()

fun protectedHlsRefreshDelayMs(
  url: String,
  nowMs: Long = System.currentTimeMillis(),
  leadMs: Long = 30_000L,
  minimumDelayMs: Long = 1_000L,
): Long? {
  val expiresAt = protectedHlsTokenExpiresAtMs(url) ?: return null
  // Expiry 100000, now 60000, lead 30000 gives 10000; nearer or past expiries clamp to 1000.
  return (expiresAt - nowMs - leadMs).coerceAtLeast(minimumDelayMs)
}

fun isProtectedHlsUrl(url: String): Boolean = protectedHlsTokenExpiresAtMs(url) != null
