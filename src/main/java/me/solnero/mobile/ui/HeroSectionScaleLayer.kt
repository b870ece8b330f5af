/*
 * Graphics-layer block that enlarges content by 15% and draws it at 24% opacity.
 */
package me.solnero.mobile.ui

import androidx.compose.ui.graphics.GraphicsLayerScope

private val HeroSectionScaleLayer: GraphicsLayerScope.() -> Unit =
  {
    scaleX = 1.15f
    scaleY = 1.15f
    alpha = 0.24f
  }
