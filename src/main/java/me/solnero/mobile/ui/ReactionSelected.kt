/*
 * Reaction click handler gated on login. With no authUser it only calls onLoginRequired; otherwise
 * it stores the chosen reaction id in selectedReaction.
 */
package me.solnero.mobile.ui

import androidx.compose.runtime.MutableState
import me.solnero.mobile.data.AuthUser

internal class ReactionSelected(
    private val authUser: AuthUser?,
    private val onLoginRequired: () -> Unit,
    private val selectedReaction: MutableState<Int?>,
) : (Int) -> Unit {
    override fun invoke(reaction: Int) {
        if (authUser == null) onLoginRequired() else selectedReaction.value = reaction
    }
}
