/*
 * Builds a span lambda giving a grid item the full line width, so it spans all columns.
 */
package me.solnero.mobile.ui

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

private fun azMoviesSectionFullLineSpan(): (LazyGridItemSpanScope) -> GridItemSpan = { scope -> GridItemSpan(scope.maxLineSpan) }
