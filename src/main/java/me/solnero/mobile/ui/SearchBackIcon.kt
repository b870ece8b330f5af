package me.solnero.mobile.ui

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import kotlin.jvm.internal.Lambda

/**
 * Back-arrow icon sized to 27dp and tinted white, shared as backIcon under key -496002768, which
 * its trace call repeats.
 */
internal object SearchBackIcon : Lambda<Unit>(2),
    Function2<Composer, Int, Unit> {
    /**
     * The skip needs bit 1 of changed set and bits 0 and 3 clear.
     */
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
                    -496002768,
                    changed,
                    -1,
                    "me.solnero.mobile.ui.ComposableSingletons\$SearchScreenKt.lambda-1.<anonymous> (SearchScreen.kt:111)"
                )
            }
            // Modifier.size sets both width and height to 27dp, replacing Icon's default 24dp.
            // A composable call needs a composable context: it runs in a composable lambda given this composer.
            (@Composable {
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = "Quay lại",
                modifier = Modifier.size(
                    27.dp,
                ),
                tint = Color.White,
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
