/*
 * Home screen state whose defaults mean loading, with no payload or error yet.
 */
package me.solnero.mobile

import me.solnero.mobile.data.HomePayload

data class HomeUiState(
    val loading: Boolean = true,
    val refreshing: Boolean = false,
    val payload: HomePayload? = null,
    val errorMessage: String? = null,
)
