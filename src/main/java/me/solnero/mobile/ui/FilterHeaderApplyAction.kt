/*
 * Wraps a no-argument apply callback as a keyboard action, ignoring the passed
 * KeyboardActionScope.
 */
package me.solnero.mobile.ui

import androidx.compose.foundation.text.KeyboardActionScope

private class FilterHeaderApplyAction(
    private val onApply: () -> Unit,
) : (KeyboardActionScope) -> Unit {
    override fun invoke(scope: KeyboardActionScope) {
        onApply()
    }
}
