package com.sollelor.juniorcollege.ui.screens.reports

import com.sollelor.juniorcollege.data.local.dao.CollectionRow

/** A date-range collection statement. */
data class CollectionReport(
    val from: String,
    val to: String,
    val rows: List<CollectionRow>,
    val byDay: List<CollectionDay>,
) {
    /**
     * Summed from the individual rows, not byDay; no rows gives 0.0.
     */
    val total: Double get() = rows.sumOf { it.amount }
}
