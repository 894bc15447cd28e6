package com.sollelor.juniorcollege.ui.screens.reports

import com.sollelor.juniorcollege.data.local.dao.CollectionRow

/** One day's total collected. */
data class CollectionDay(val date: String, val collected: Double)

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
    val receiptCount: Int get() = rows.size
    /** Students told apart by roll number and name, as the receipts carry no id. */
    val studentCount: Int get() = rows.map { it.rollNo to it.studentName }.distinct().size
}
