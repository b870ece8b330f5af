package me.solnero.mobile.ui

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
 * Title of the server picker that a playback failure opens, kept as one shared object and wrapped by serverPickerTitle under key -238836766, the same key its
 * trace call uses.
 */
internal object WatchServerPickerTitle : Lambda<Unit>(2),
    Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        // Skip when the inputs are unchanged and the composer allows it.
        if ((changed and 11) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(-238836766, changed, -1, "me.solnero.mobile.ui.ComposableSingletons\$MovieWatchScreenKt.lambda-7.<anonymous>")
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
