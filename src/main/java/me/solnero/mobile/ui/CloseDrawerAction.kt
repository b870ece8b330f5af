/*
 * A no-argument callback that closes the drawer by launching close() in the given scope, returning
 * before closing ends.
 */
package me.solnero.mobile.ui

import androidx.compose.material3.DrawerState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class CloseDrawerAction(
    private val scope: CoroutineScope,
    private val drawerState: DrawerState
) : () -> Unit {
    override fun invoke() {
        scope.launch { drawerState.close() }
    }
}
