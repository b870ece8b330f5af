/*
 * Supplies two pieces of home screen content, each built once as a lambda: a blank list item and
 * the label for a retry action.
 */
package me.solnero.mobile.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** Shared content lambdas used by the home screen. */
object ComposableSingletonsHomeScreen {
    /**
     * The LazyItemScope receiver lets this lambda be passed directly as a lazy list item's
     * content. It only reserves 92 dp of empty height.
     */
    @kotlin.jvm.JvmField
    internal val bottomSpacerItem: @Composable LazyItemScope.() -> Unit = { Spacer(Modifier.height(92.dp)) }

    /**
     * The padding is inside the text's own modifier, so it grows the label's measured size by 40
     * dp in width (20 on each side) and 22 dp in height (11 on each side).
     */
    @kotlin.jvm.JvmField
    internal val retryLabel: @Composable () -> Unit = {
            Text(
                "Thử lại",
                modifier = Modifier
                    .padding(
                        horizontal = 20.dp,
                        vertical = 11.dp,
                    ),
                color = Color.Black,
                fontWeight = FontWeight.Bold,
            )
        }
}
