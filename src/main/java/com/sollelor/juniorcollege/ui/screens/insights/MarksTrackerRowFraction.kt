package com.sollelor.juniorcollege.ui.screens.insights

import com.sollelor.juniorcollege.util.Insights

/**
 * Share of expected marks already entered for a row; a row expecting no marks
 * counts as complete.
 */
internal class MarksTrackerRowFraction(
    private val row: Insights.TrackerRow
) : () -> Float {
    /**
     * Zero expected marks reads as complete and avoids dividing by zero; e.g. 18 entered of 24
     * expected gives 0.75.
     */
    override fun invoke(): Float = if (row.expected == 0) 1f else row.entered.toFloat() / row.expected
}
