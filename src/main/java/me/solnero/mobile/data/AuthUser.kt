/*
 * Signed-in user profile; its defaults match the fallbacks restoreSession uses when a stored field
 * is missing.
 */
package me.solnero.mobile.data

data class AuthUser(
    val id: String = "",
    val email: String = "",
    val username: String = "",
    val displayName: String? = null,
    val avatar: String? = null,
    val role: String = "user",
    val gender: String = "other",
    val bio: String? = null,
    val coins: Int = 0,
    val achievementPower: Int = 0,
    val isVip: Boolean = false,
    val adFree: Boolean = false,
    val vipExpiresAt: String? = null,
    val isVipActive: Boolean = false,
    val hasActiveVipMembership: Boolean = false,
)
