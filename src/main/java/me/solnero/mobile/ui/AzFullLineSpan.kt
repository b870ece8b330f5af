/*
 * Supplies a span lambda that stretches a lazy grid item across every column of its line.
 */
package me.solnero.mobile.ui

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

private fun azMoviesFullLineSpan(): (LazyGridItemSpanScope) -> GridItemSpan = { scope -> GridItemSpan(scope.maxLineSpan) }
