package me.solnero.mobile.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlin.jvm.internal.Lambda

/**
 * Bold black label that takes no inputs, shared as one object and wrapped by retryLabel under key
 * 961806860.
 */
internal object WatchRetryLabel : Lambda<Unit>(2),
    Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        // Skip when the inputs are unchanged and the composer allows it.
        if ((changed and 11) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            // Start and end trace events are both gated on isTraceInProgress and must stay paired.
            if (isTraceInProgress()) {
                traceEventStart(961806860, changed, -1,
                    "me.solnero.mobile.ui.ComposableSingletons\$MovieWatchScreenKt.lambda-9.<anonymous> (MovieWatchScreen.kt:2502)"
                )
            }
            // The padding belongs to the Text, so its box grows by 36dp in width (18dp per side)
            // and by 20dp in height (10dp per side).
            // A composable call needs a composable context: it runs in a composable lambda given this composer.
            (@Composable {
            Text(
                text = "Thử lại",
                modifier = Modifier.padding(horizontal = 18.dp, vertical = 10.dp),
                color = Color.Black,
                fontWeight = FontWeight.Bold
            )
            } as (Composer, Int) -> Unit)(composer, 0)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
