/*
 * Lets a lazy grid's index-based span callback delegate to a span function keyed by item.
 */
package me.solnero.mobile.ui

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

private class ItemSpanLookup(
    private val span: (LazyGridItemSpanScope, Any) -> GridItemSpan,
    private val items: List<Any>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan {
        // The index must lie within items.
        return span(scope, items[index])
    }
}
