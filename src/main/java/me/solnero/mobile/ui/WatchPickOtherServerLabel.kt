package me.solnero.mobile.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import kotlin.jvm.internal.Lambda

/**
 * Label of the button that opens the server picker after a playback failure, kept as one shared object and wrapped by pickOtherServerLabel under key 1783139629, the same key its
 * trace call uses.
 */
internal object WatchPickOtherServerLabel : Lambda<Unit>(3),
    Function3<RowScope, Composer, Int, Unit> {
    /**
     * The RowScope receiver is not read, so only the composer bits of changed decide the skip
     * (81 is 0b1010001).
     */
    override fun invoke(scope: RowScope, composer: Composer, changed: Int) {
        // Skip when the inputs are unchanged and the composer allows it.
        if ((changed and 81) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(1783139629, changed, -1, "me.solnero.mobile.ui.ComposableSingletons\$MovieWatchScreenKt.lambda-4.<anonymous>")
            }
            // A composable call needs a composable context: it runs in a composable lambda given this composer.
            (@Composable {
                Text(text = "Chọn máy chủ khác", color = Color.White, fontWeight = FontWeight.Bold)
            } as (Composer, Int) -> Unit)(composer, 0)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
