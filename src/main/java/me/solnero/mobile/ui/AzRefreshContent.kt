/*
 * Draws the inside of a refresh button, showing a small spinner while the state reports refreshing
 * and a refresh icon otherwise.
 */
package me.solnero.mobile.ui

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import me.solnero.mobile.AzMoviesUiState
import me.solnero.mobile.ui.theme.primary
import me.solnero.mobile.ui.theme.textSoft

@Composable
private fun RefreshButtonContent(state: State<AzMoviesUiState>) {
    // Reading state.value here lets Compose track the flag and redraw when it flips.
    if (state.value.refreshing) {
        // The 20 dp size and 2 dp stroke keep the spinner small enough to take the icon's place.
        CircularProgressIndicator(
            modifier = Modifier.size(20.dp),
            color = primary,
            strokeWidth = 2.dp
        )
    } else {
        // The content description is for accessibility services, and the spinner branch has none.
        Icon(
            imageVector = Icons.Outlined.Refresh,
            contentDescription = "Làm mới",
            tint = textSoft
        )
    }
}
