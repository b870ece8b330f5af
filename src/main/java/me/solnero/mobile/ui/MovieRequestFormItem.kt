/*
 * Renders a card form for creating a new movie request as one lazy list item. The three text
 * fields read from and write to MutableState holders passed in by the caller, so the caller owns
 * the typed values and they outlive recomposition of this item. The submit button hands the
 * current values to onCreate and shows its loading state from the shared account UI state.
 */
package me.solnero.mobile.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Link
import androidx.compose.material.icons.outlined.MovieCreation
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import me.solnero.mobile.AccountPagesUiState
import me.solnero.mobile.ui.theme.primary

internal class MovieRequestFormItem(
    private val onCreate: (String, String, String) -> Unit,
    private val state: AccountPagesUiState,
    private val movieName: MutableState<String>,
    private val referenceUrl: MutableState<String>,
    private val description: MutableState<String>
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        AccountSectionCard {
            Column(
                modifier = Modifier.padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(
                        imageVector = Icons.Outlined.MovieCreation,
                        contentDescription = null,
                        modifier = Modifier.size(22.dp),
                        tint = primary
                    )
                    Text(
                        "Tạo yêu cầu mới",
                        Modifier.padding(start = 9.dp),
                        color = Color.White,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.ExtraBold
                    )
                }
                AccountTextField(
                    movieName.value,
                    { if (it.length <= 180) movieName.value = it },
                    "Tên phim *"
                )
                // The same drop-on-overflow rule applies here with a 1000-character cap, and the
                // link is optional, so an empty value can reach onCreate.
                AccountTextField(
                    referenceUrl.value,
                    { if (it.length <= 1000) referenceUrl.value = it },
                    "Link tham khảo",
                    leadingIcon = { Icon(Icons.Outlined.Link, contentDescription = null) }
                )
                AccountTextField(
                    description.value,
                    { if (it.length <= 1200) description.value = it },
                    "Lời nhắn",
                    singleLine = false,
                    minLines = 3
                )
                AccountPrimaryButton(
                    "Gửi yêu cầu",
                    { onCreate(movieName.value, referenceUrl.value, description.value) },
                    enabled = movieName.value.isNotBlank(),
                    loading = state.requestSubmitting
                )
            }
        }
    }
}
