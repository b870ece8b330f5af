/*
 * Calls whatever callback the State holds at the moment it is invoked, so later updates to that
 * State take effect without rebuilding this object.
 */
package me.solnero.mobile.ui

import androidx.compose.runtime.State

internal class EmbedWebPlayerControlsActivity(
    private val currentOnControlsActivity: State<() -> Unit>
) : () -> Unit {
    override fun invoke() {
        currentOnControlsActivity.value.invoke()
    }
}
