/*
 * Renders one selectable batch chip in a lazy list. Each chip shows its batch label and is filled
 * gold when its index equals safeBatch. Tapping a chip writes its own index into the shared
 * selectedBatch state. The highlight comes from safeBatch rather than from that mutable state, so
 * the caller decides how the raw selection is resolved.
 */
package me.solnero.mobile.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import me.solnero.mobile.ui.theme.TextSoft

internal class BatchItemContent(
    private val items: List<EpisodeBatch>,
    private val safeBatch: Int,
    private val selectedBatch: MutableState<Int>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val batch = items[index]
        // The highlight follows the constructor's safeBatch, so a tap only shows once the caller
        // rebuilds this object with the new value.
        val selected = index == safeBatch
        Surface(
            onClick = { selectedBatch.value = index },
            shape = RoundedCornerShape(7.dp),
            color = if (selected) WatchGold else WatchPanel,
            border = BorderStroke(
                1.dp,
                if (selected) WatchGold else Color.White.copy(alpha = 0.08f),
            ),
        ) {
            Text(
                batch.label,
                modifier = Modifier.padding(horizontal = 13.dp, vertical = 8.dp),
                color = if (selected) Color(0xff1c1c1c) else TextSoft,
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold,
            )
        }
    }
}
