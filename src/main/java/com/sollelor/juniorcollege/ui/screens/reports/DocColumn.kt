package com.sollelor.juniorcollege.ui.screens.reports

/**
 * One column with an id, a label and a getter; rows are typed Any?, so one column type fits any
 * row.
 */
data class DocColumn(
    val id: String,
    val label: String,
    /** Pulls this column's raw value off a row. */
    val get: (Any?) -> Any?,
)
