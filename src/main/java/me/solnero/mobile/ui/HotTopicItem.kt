/*
 * Renders one hot-topic card in a lazy list: the item at the given index is read as a MovieTopic,
 * its upper-cased name sits at bottom left over a faint rounded panel, its image sits at right,
 * and a tap passes the topic's slug to onOpenTopic.
 */
package me.solnero.mobile.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import me.solnero.mobile.data.MovieTopic

@Composable
internal fun LazyItemScope.HotTopicItem(
    items: List<Any?>,
    index: Int,
    onOpenTopic: (String) -> Unit,
) {
    val item = items[index]

    // The list must hold a MovieTopic at this index; any other value, null included, makes this
    // cast throw.
    val topic = item as MovieTopic

    // The 18dp vertical padding comes before clip and background, so the tint and tap area cover
    // only the 292 by 142dp card.
    Box(
        modifier =
            Modifier
                .padding(top = 18.dp, bottom = 18.dp)
                .width(292.dp)
                .height(142.dp)
                .clip(RoundedCornerShape(17.dp))
                .background(Color.White.copy(alpha = 0.035f))
                .clickable { onOpenTopic(topic.slug) },
    ) {
        // The name column runs from x 16 to x 176 (16dp padding plus 160dp width) and is cut with
        // an ellipsis after two lines.
        Text(
            text = topic.name.uppercase(),
            color = Color.White,
            modifier =
                Modifier
                    .align(Alignment.BottomStart)
                    .padding(16.dp)
                    .width(160.dp),
            fontSize = 17.sp,
            fontWeight = FontWeight.Black,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )

        // This is drawn after the text, so its 140dp box, spanning x 152 to 292, covers the name
        // where the two overlap.
        AsyncImage(
            model = runtimeMediaUrl(topic.imageUrl),
            contentDescription = topic.name,
            contentScale = ContentScale.Fit,
            modifier =
                Modifier
                    .align(Alignment.CenterEnd)
                    .size(140.dp)
                    .padding(end = 2.dp),
        )
    }
}
