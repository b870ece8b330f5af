/*
 * Immutable content for a static footer page: header texts, ordered sections, one labelled link
 * and an icon.
 */
package me.solnero.mobile.ui

import androidx.compose.ui.graphics.vector.ImageVector

data class FooterStaticPage(
    val slug: String,
    val eyebrow: String,
    val title: String,
    val summary: String,
    val updatedAt: String,
    val sections: List<FooterStaticSection>,
    val linkLabel: String,
    val linkUrl: String,
    val icon: ImageVector
)
