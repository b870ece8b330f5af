/*
 * Works out VIP entitlement for an AuthUser and turns request failures into readable messages;
 * withResolvedVipEntitlement stores the computed status in both entitlement flags.
 */
package me.solnero.mobile.data

import java.time.Instant
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.HttpException

fun AuthUser.hasActiveVipMembership(nowEpochMillis: Long = System.currentTimeMillis()): Boolean {
    // Admins count as active VIP regardless of isVip or expiry.
    if (role.equals("admin", ignoreCase = true)) return true
    if (!isVip) return false

    // A missing, blank or unparseable expiry denies VIP; the expiry must be strictly later than
    // now.
    val expiresAt = vipExpiresAt?.takeIf(String::isNotBlank) ?: return false
    val expiresAtMillis = runCatching { Instant.parse(expiresAt).toEpochMilli() }.getOrNull() ?: return false
    return expiresAtMillis > nowEpochMillis
}

fun AuthUser.withResolvedVipEntitlement(nowEpochMillis: Long = System.currentTimeMillis()): AuthUser {
    val activeVip = hasActiveVipMembership(nowEpochMillis)
    return copy(
        isVipActive = activeVip,
        hasActiveVipMembership = activeVip,
    )
}

fun Throwable.authMessage(fallback: String): String {
    if (this !is HttpException) return message?.ifBlank { fallback } ?: fallback
    // Reading the error body can fail; any such failure is treated as an empty body.
    val rawError = runCatching { response()?.errorBody()?.string().orEmpty() }.getOrDefault("")
    if (rawError.isBlank()) return fallback

    return runCatching {
        // Example: {"message":["a","b"]} yields "a\nb"; invalid JSON or a non-string message
        // yields the fallback.
        when (val message = JSONObject(rawError).opt("message")) {
            is JSONArray -> (0 until message.length()).joinToString("\n") { index -> message.optString(index) }
            is String -> message
            else -> fallback
        }
    }.getOrDefault(fallback)
}
