/*
 * Favorite button handler. When authUser is null it calls onLoginRequired and leaves favorite
 * unchanged; otherwise it flips the flag.
 */
package me.solnero.mobile.ui

import androidx.compose.runtime.MutableState
import me.solnero.mobile.data.AuthUser

internal class ToggleFavorite(
    private val authUser: AuthUser?,
    private val onLoginRequired: () -> Unit,
    private val favorite: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        if (authUser == null) onLoginRequired() else favorite.value = !favorite.value
    }
}
