package me.solnero.mobile.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.text.font.FontWeight
import kotlin.jvm.internal.Lambda

/**
 * Gold label of the watch screen's link to the movie's detail screen, kept as one shared object and wrapped by detailLinkLabel under key 160052970, the same key its
 * trace call uses.
 */
internal object WatchDetailLinkLabel : Lambda<Unit>(3),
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
                traceEventStart(160052970, changed, -1, "me.solnero.mobile.ui.ComposableSingletons\$MovieWatchScreenKt.lambda-1.<anonymous>")
            }
            // A composable call needs a composable context: it runs in a composable lambda given this composer.
            (@Composable {
                Text(text = "Chi tiết phim", color = WatchGold, fontWeight = FontWeight.Bold)
            } as (Composer, Int) -> Unit)(composer, 0)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
