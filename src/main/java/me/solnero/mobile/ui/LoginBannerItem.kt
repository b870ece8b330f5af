/*
 * Builds a lazy-list item with a row asking the viewer to log in, where tapping the bold link
 * sends the login page path to onOpenPage.
 */
package me.solnero.mobile.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import me.solnero.mobile.ui.theme.primary

internal class LoginBannerItem(
    private val onOpenPage: (String) -> Unit
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // The login path is fixed here, so callers supply only the page opener.
        LoginContinueBanner { onOpenPage("/dang-nhap") }
    }
}

/** Asks a signed-out viewer to log in to keep their history and favourites. */
@Composable
internal fun LoginContinueBanner(onLogin: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 14.dp).background(primary.copy(alpha = 0.12f), RoundedCornerShape(14.dp)).padding(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text("Đăng nhập để lưu lịch sử xem và phim yêu thích", Modifier.weight(1f), color = Color.White, fontSize = 13.sp)
        // Only this label takes taps, and weight(1f) on the message leaves this label just its own
        // width.
        Text("Đăng nhập", Modifier.clickable(onClick = onLogin).padding(start = 10.dp), color = primary, fontSize = 13.sp, fontWeight = FontWeight.Bold)
    }
}
