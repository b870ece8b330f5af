/*
 * Lists the two settings a vertical drag can adjust.
 */
package me.solnero.mobile.ui

enum class PlayerGestureTarget {
    BRIGHTNESS,
    VOLUME,
}
