/*
 * Lists the two video aspect choices, each with its label string.
 */
package me.solnero.mobile.ui

enum class VideoAspectMode(val label: String) {
    WIDE_16_9("16:9"),
    FULL_FRAME("Toàn khung"),
}
