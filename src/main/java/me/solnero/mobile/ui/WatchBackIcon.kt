package me.solnero.mobile.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.graphics.Color
import kotlin.jvm.internal.Lambda

/**
 * Back-arrow icon content that takes no inputs, kept as one shared object and wrapped by backIcon
 * under key 1990671088, the same key its trace call uses.
 */
internal object WatchBackIcon : Lambda<Unit>(2),
    Function2<Composer, Int, Unit> {
    /**
     * The skip test needs bit 1 of changed set and bits 0 and 3 clear (11 is 0b1011).
     */
    override fun invoke(composer: Composer, changed: Int) {
        // Skip when the inputs are unchanged and the composer allows it.
        if ((changed and 11) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(1990671088, changed, -1,
                    "me.solnero.mobile.ui.ComposableSingletons\$MovieWatchScreenKt.lambda-8.<anonymous> (MovieWatchScreen.kt:2497)"
                )
            }
            // contentDescription is what accessibility services announce, and the white tint
            // replaces the ambient content color.
            // A composable call needs a composable context: it runs in a composable lambda given this composer.
            (@Composable {
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = "Quay lại",
                tint = Color.White
            )
            } as (Composer, Int) -> Unit)(composer, 0)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
