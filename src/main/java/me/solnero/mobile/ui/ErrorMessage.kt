/*
 * Shows the home state's error message as small white text with padding; the caller creates an
 * instance and invokes it inside a composable scope.
 */
package me.solnero.mobile.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import me.solnero.mobile.HomeUiState

internal class ErrorMessage(
    private val state: HomeUiState,
) {
    @Composable
    operator fun invoke() {
        Text(
            text = state.errorMessage.orEmpty(),
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 10.dp),
            color = Color.White,
            fontSize = 12.sp,
        )
    }
}
