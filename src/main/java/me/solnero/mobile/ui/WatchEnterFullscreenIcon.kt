package me.solnero.mobile.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Fullscreen
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.graphics.Color
import kotlin.jvm.internal.Lambda

/**
 * Enter-fullscreen icon of the player controls, kept as one shared object and wrapped by enterFullscreenIcon under key 269569969, the same key its
 * trace call uses.
 */
internal object WatchEnterFullscreenIcon : Lambda<Unit>(2),
    Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        // Skip when the inputs are unchanged and the composer allows it.
        if ((changed and 11) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(269569969, changed, -1, "me.solnero.mobile.ui.ComposableSingletons\$MovieWatchScreenKt.lambda-2.<anonymous>")
            }
            // A composable call needs a composable context: it runs in a composable lambda given this composer.
            (@Composable {
                Icon(imageVector = Icons.Filled.Fullscreen, contentDescription = "Toàn màn hình", tint = Color.White)
            } as (Composer, Int) -> Unit)(composer, 0)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
