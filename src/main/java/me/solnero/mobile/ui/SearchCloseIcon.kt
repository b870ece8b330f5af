package me.solnero.mobile.ui

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlin.jvm.internal.Lambda

/**
 * Close icon at 22dp tinted with SearchMuted, shared as closeIcon under key 1212892491.
 */
internal object SearchCloseIcon : Lambda<Unit>(2),
    Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        // Skip when the inputs are unchanged and the composer allows it.
        if ((changed and 11) == 2 &&
            composer.skipping
        ) {
            composer.skipToGroupEnd()
        } else {
            if (
                isTraceInProgress()
            ) {
                traceEventStart(
                    1212892491,
                    changed,
                    -1,
                    "me.solnero.mobile.ui.ComposableSingletons\$SearchScreenKt.lambda-2.<anonymous> (SearchScreen.kt:141)"
                )
            }
            // Icons.Default is an alias of Icons.Filled, so this draws the filled Close glyph, and
            // contentDescription is what screen readers announce.
            // A composable call needs a composable context: it runs in a composable lambda given this composer.
            (@Composable {
            Icon(
                imageVector = Icons.Default.Close,
                contentDescription = "Xóa",
                modifier = Modifier.size(22.dp),
                tint = SearchMuted,
            )
            } as (Composer, Int) -> Unit)(composer, 0)
            if (
                isTraceInProgress()
            ) {
                traceEventEnd()
            }
        }
    }
}
