/*
 * Lazy grid span callback that gives an item the full line width; with 3 columns, maxLineSpan is
 * 3.
 */
package com.sollelor.juniorcollege.ui.screens.students

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

private object FullRowSpan : (LazyGridItemSpanScope) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope) = GridItemSpan(scope.maxLineSpan)
}
