package me.solnero.mobile.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import kotlin.jvm.internal.Lambda

/**
 * Label of the button that closes the server picker, kept as one shared object and wrapped by closeServerPickerLabel under key 696983958, the same key its
 * trace call uses.
 */
internal object WatchCloseServerPickerLabel : Lambda<Unit>(3),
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
                traceEventStart(696983958, changed, -1, "me.solnero.mobile.ui.ComposableSingletons\$MovieWatchScreenKt.lambda-5.<anonymous>")
            }
            // A composable call needs a composable context: it runs in a composable lambda given this composer.
            (@Composable {
                Text(text = "Đóng", color = WatchGold)
            } as (Composer, Int) -> Unit)(composer, 0)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
