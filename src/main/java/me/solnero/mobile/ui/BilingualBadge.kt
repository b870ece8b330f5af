/*
 * Draws a small rounded lavender pill holding a translate icon and a one-line label, both tinted
 * in the same dark ink colour.
 */
package me.solnero.mobile.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Translate
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Light fill for the pill, paired with the dark ink below so the icon and text contrast against
 * it.
 */
private val BilingualLavender = Color(0xFFC6A0FF)
private val BilingualInk = Color(0xFF21152D)

@Composable
internal fun BilingualBadge(modifier: Modifier = Modifier) {
    // Clipping comes before background so the fill keeps the 5 dp rounded corners, and padding
    // after background puts the spacing inside the coloured area.
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(5.dp))
            .background(BilingualLavender)
            .padding(horizontal = 7.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        // A null content description leaves the icon unannounced by accessibility services, and
        // the text label beside it still names the badge.
        Icon(Icons.Outlined.Translate, null, modifier = Modifier.size(13.dp), tint = BilingualInk)
        Text("Song Ngữ", color = BilingualInk, fontSize = 10.sp, fontWeight = FontWeight.ExtraBold, lineHeight = 12.sp, maxLines = 1)
    }
}
