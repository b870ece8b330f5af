/*
 * Renders a profile form's save button inside a lazy list and sends the edited fields to a
 * callback when tapped. The button's enabled check and the remembered SaveAction both read the
 * same shared MutableState holders, so a tap submits the values current at that moment.
 */
package me.solnero.mobile.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import me.solnero.mobile.AccountPagesUiState

private class AccountProfileSaveItem(
    private val onSave: (String, String, String, String) -> Unit,
    private val state: AccountPagesUiState,
    private val displayName: MutableState<String>,
    private val bio: MutableState<String>,
    private val gender: MutableState<String>,
    private val avatar: MutableState<String>
) {
    @Composable
    fun LazyItemScope.Content() {
        // Recreated only when the save callback changes.
        val save = remember(onSave) {
            // Holding the MutableState objects rather than their values lets this remembered
            // action still see later edits.
            SaveAction(onSave, displayName, bio, gender, avatar)
        }
        AccountPrimaryButton(
            text = "C\u1eadp nh\u1eadt th\u00f4ng tin",
            onClick = save,
            enabled = displayName.value.isNotBlank(),
            loading = state.profileSaving
        )
    }

    private class SaveAction(
        private val onSave: (String, String, String, String) -> Unit,
        private val displayName: MutableState<String>,
        private val bio: MutableState<String>,
        private val gender: MutableState<String>,
        private val avatar: MutableState<String>
    ) : () -> Unit {
        /**
         * Display name, bio and avatar are trimmed and gender is passed as is, in the order name,
         * bio, avatar, gender.
         */
        override fun invoke() = onSave(
            displayName.value.trim(),
            bio.value.trim(),
            avatar.value.trim(),
            gender.value
        )
    }
}
