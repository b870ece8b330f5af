/*
 * Comment author profile; role defaults to "user", other strings to empty.
 */
package me.solnero.mobile.data

data class CommentUser(
    val id: String = "",
    val username: String = "",
    val displayName: String? = null,
    val avatar: String? = null,
    val role: String = "user",
    val gender: String = ""
)
