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
 * Back-arrow icon at 28dp tinted white, shared as backIcon under key 1337783468, the same key its
 * trace call uses.
 */
internal object SettingsBackIcon : Lambda<Unit>(2),
    Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        // Skip when the inputs are unchanged and the composer allows it.
        if ((changed and 11) == 2 &&
            composer.skipping
        ) {
            composer.skipToGroupEnd()
        } else {
            // This runs only while tracing and is paired with the traceEventEnd after the Icon.
            if (
                isTraceInProgress()
            ) {
                traceEventStart(
                    1337783468,
                    changed,
                    -1,
                    "me.solnero.mobile.ui.ComposableSingletons\$SettingsScreenKt.lambda-2.<anonymous> (SettingsScreen.kt:239)"
                )
            }
            // Modifier.size fixes both sides at 28dp instead of Icon's default 24dp, which is 1dp
            // larger than the search screen's 27dp back arrow.
            // A composable call needs a composable context: it runs in a composable lambda given this composer.
            (@Composable {
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = "Quay lại",
                modifier = Modifier.size(
                    28.dp,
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
