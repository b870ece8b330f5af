/*
 * Shows the reaction panel as a lazy list item, with the reaction stored in selectedReaction, or
 * null when none is chosen.
 */
package me.solnero.mobile.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import me.solnero.mobile.data.AuthUser

internal class ReactionItem(
    private val authUser: AuthUser?,
    private val onLoginRequired: () -> Unit,
    private val selectedReaction: MutableState<Int?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        val reaction = selectedReaction.value
        // Remembered per auth user, login callback and state, so a login or logout yields a
        // handler that applies the new gate.
        val onSelect = remember(authUser, onLoginRequired, selectedReaction) {
            ReactionSelected(authUser, onLoginRequired, selectedReaction)
        }
        ReactionPanel(
            selectedReaction = reaction,
            onSelect = onSelect,
        )
    }
}
