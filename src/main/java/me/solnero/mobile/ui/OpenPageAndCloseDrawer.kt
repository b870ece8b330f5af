/*
 * A one-string callback that starts closing the drawer in a coroutine and then opens the path at
 * once, without waiting for the close.
 */
package me.solnero.mobile.ui

import androidx.compose.material3.DrawerState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class OpenPageAndCloseDrawer(
    private val scope: CoroutineScope,
    private val onOpenPage: (String) -> Unit,
    private val drawerState: DrawerState
) : (String) -> Unit {
    override fun invoke(path: String) {
        scope.launch { drawerState.close() }
        onOpenPage(path)
    }
}
