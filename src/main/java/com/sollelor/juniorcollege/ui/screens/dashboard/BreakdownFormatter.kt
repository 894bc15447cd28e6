package com.sollelor.juniorcollege.ui.screens.dashboard

/**
 * Formats a (column, count) pair as "column count".
 */
internal object BreakdownFormatter : (Pair<String, Int>) -> CharSequence {
    /**
     * For example, ("Science", 12) becomes "Science 12", joined by a single space.
     */
    override fun invoke(p: Pair<String, Int>): CharSequence {
        val (col, count) = p
        return "$col $count"
    }
}
