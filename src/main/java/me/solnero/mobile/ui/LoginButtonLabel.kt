/*
 * Renders a fixed extra-bold label. Because invoke extends RowScope, it can only be called inside
 * a Row-scoped lambda.
 */
package me.solnero.mobile.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

private object LoginButtonLabel {
    @Composable
    operator fun RowScope.invoke() {
        Text("Đăng nhập", fontWeight = FontWeight.ExtraBold)
    }
}
