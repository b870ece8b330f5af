/*
 * Draws a closed outline into the caller's Path: straight edges joined by quadratic corner curves,
 * with the top-left corner lowered; layoutDirection is unused, so right-to-left layouts are not
 * mirrored.
 */
package me.solnero.mobile.ui

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.unit.LayoutDirection

// Rounded poster outline whose top edge rises from the left side towards the top-right corner.
private object WeeklyPosterSlopeUpPath : (Path, Size, LayoutDirection) -> Unit {
    override fun invoke(outline: Path, size: Size, layoutDirection: LayoutDirection) {
        // The top-left corner sits this far below the top edge, e.g. height 400 gives 34.
        val slope = size.height * 0.085f
        // Each corner curve spans this distance along its edges, e.g. width 200 gives 15.
        val inset = size.width * 0.075f

        outline.moveTo(0f, slope + inset)
        outline.quadraticTo(0f, slope, inset, slope)
        // The rising top edge runs from (inset, slope) to (width - inset, 0).
        outline.lineTo(size.width - inset, 0f)
        outline.quadraticTo(size.width, 0f, size.width, inset)
        outline.lineTo(size.width, size.height - inset)
        outline.quadraticTo(size.width, size.height, size.width - inset, size.height)
        outline.lineTo(inset, size.height)
        outline.quadraticTo(0f, size.height, 0f, size.height - inset)
        outline.close()
    }
}
