/*
 * Supplies two row-scoped composable lambdas that fill the update dialog's buttons. Both are
 * created once, on first access of the object. The first is a semibold "Để sau" (later) label. The
 * second is an update icon followed by a bold "Cập nhật" (update) label.
 */
package me.solnero.mobile.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SystemUpdateAlt
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

// Shared button contents of the update dialog.
object ComposableSingletonsAppUpdateDialog {
    internal val laterButtonContent: @Composable RowScope.() -> Unit =
        {
            Text("Để sau", fontWeight = FontWeight.SemiBold)
        }

    /**
     * The icon has no content description, so accessibility services rely on the label that
     * follows it. Its 19 dp size fixes the icon's bounds within the row.
     */
    internal val updateButtonContent: @Composable RowScope.() -> Unit =
        {
            Icon(
                imageVector = Icons.Filled.SystemUpdateAlt,
                contentDescription = null,
                modifier = Modifier.size(19.dp),
            )
            // The 7 dp start padding keeps the label clear of the icon, because the row places the
            // two side by side.
            Text("Cập nhật", modifier = Modifier.padding(start = 7.dp), fontWeight = FontWeight.Bold)
        }
}
