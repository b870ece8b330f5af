/*
 * Registration request carrying display name, username, email and password.
 */
package me.solnero.mobile.data

data class RegisterRequest(
  val displayName: String,
  val username: String,
  val email: String,
  val password: String,
)
