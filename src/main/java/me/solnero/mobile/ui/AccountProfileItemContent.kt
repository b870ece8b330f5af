/*
 * Builds the profile-editing section of a lazy list, returned as a LazyListScope extension lambda
 * that adds one card item. The caller owns the four MutableState holders. Each text field writes
 * edits straight back into its holder, and the gender buttons write into genderState. Reads go
 * through property delegates, so every recomposition of the item shows the current holder values.
 * The e-mail comes from the fixed AuthUser profile rather than from a state holder.
 */
package me.solnero.mobile.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AccountCircle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import me.solnero.mobile.data.AuthUser
import me.solnero.mobile.ui.theme.TextSoft

@Composable
private fun AccountProfileItemContent(
    profile: AuthUser,
    displayNameState: MutableState<String>,
    avatarState: MutableState<String>,
    bioState: MutableState<String>,
    genderState: MutableState<String>
): LazyListScope.() -> Unit {
    // These are delegated locals, not copies: each read inside the lambda calls getValue on the
    // holder, so the form tracks later changes made by any writer.
    val displayName by displayNameState
    val avatarUrl by avatarState
    val bio by bioState
    // Declared var so that assigning gender in a click handler sets genderState.value.
    var gender by genderState
    // The caller must run this lambda inside a lazy list's content block. Each run adds exactly
    // one item.
    return {
            item {
                AccountSectionCard {
                    Column(
                        modifier = Modifier.padding(16.dp),
                        verticalArrangement = Arrangement.spacedBy(13.dp)
                    ) {
                        SectionTitle(Icons.Outlined.AccountCircle, "Thông tin cá nhân")
                        // The e-mail is shown but cannot be edited here
                        AccountTextField(profile.email, onValueChange = {}, label = "Email", enabled = false)
                        AccountTextField(displayName, onValueChange = {
                            displayNameState.value = it
                        }, label = "Tên hiển thị")
                        AccountTextField(avatarUrl, onValueChange = {
                            avatarState.value = it
                        }, label = "Liên kết ảnh đại diện")
                        // The bio field allows line breaks and is capped at three visible lines.
                        AccountTextField(bio, onValueChange = {
                            bioState.value = it
                        }, label = "Giới thiệu", singleLine = false, maxLines = 3)
                        Text(
                            "Giới tính",
                            color = TextSoft,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.SemiBold
                        )
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.Top
                        ) {
                            // Each pair holds the stored value first and the visible label second.
                            // An option is selected only when gender equals its stored value, so
                            // any other value, such as an empty string, leaves none selected.
                            // Weight 1f gives the three options equal widths.
                            listOf(
                                "male" to "Nam",
                                "female" to "Nữ",
                                "other" to "Khác"
                            ).forEach { (value, label) ->
                                GenderOption(
                                    label,
                                    gender == value,
                                    { gender = value },
                                    Modifier.weight(1f)
                                )
                            }
                        }
                    }
                }
            }
    }
}
