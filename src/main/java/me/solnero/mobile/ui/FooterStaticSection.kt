/*
 * A headed block of paragraphs within a footer static page.
 */
package me.solnero.mobile.ui

data class FooterStaticSection(
    val heading: String,
    val paragraphs: List<String>
)
