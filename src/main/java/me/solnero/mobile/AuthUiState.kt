/*
 * Holds the user and access token, a submitting flag, result messages and a session-expired flag.
 */
package me.solnero.mobile

import me.solnero.mobile.data.AuthUser

data class AuthUiState(
  val user: AuthUser? = null,
  val accessToken: String? = null,
  val submitting: Boolean = false,
  val successMessage: String? = null,
  val errorMessage: String? = null,
  val sessionExpired: Boolean = false,
)
