package me.solnero.mobile.ui

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

// Makes a grid item span the whole row
internal object TopicMoviesFullRowSpan : (LazyGridItemSpanScope) -> GridItemSpan {
    /**
     * maxLineSpan equals the column count, so this is 3 in a Fixed(3) grid.
     */
    override fun invoke(scope: LazyGridItemSpanScope): GridItemSpan = GridItemSpan(scope.maxLineSpan)
}
