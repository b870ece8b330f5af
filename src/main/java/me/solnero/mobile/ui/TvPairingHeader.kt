/*
 * Renders the header item of the TV pairing list. It shows a large, heavy title and then a dimmer
 * line telling the user to enter the code below into the TV app.
 */
package me.solnero.mobile.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The 8 dp top padding, smaller font and 0.58 alpha set the subtitle apart from the 30 sp
 * black-weight title.
 */
internal val tvPairingHeader: @Composable LazyItemScope.() -> Unit = {
    Text(
        text = "Đăng nhập TV",
        color = Color.White,
        fontSize = 30.sp,
        fontWeight = FontWeight.Black
    )
    Text(
        text = "Nhập mã dưới đây vào ứng dụng TV để đồng bộ tài khoản ngay lập tức.",
        modifier = Modifier.padding(top = 8.dp),
        color = Color.White.copy(alpha = 0.58f),
        fontSize = 14.sp,
        lineHeight = 21.sp
    )
}
