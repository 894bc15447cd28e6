package com.sollelor.juniorcollege.ui.screens.reports

/** A result sheet: one [ResultRow] per student. */
data class ResultSheet(
    val examName: String,
    val groupLabel: String,
    val rows: List<ResultRow>,
) {
    val summary: String
        get() {
            val entered = rows.count { it.entered }
            // Counted by result text, so rows that were not entered ("-") count as neither
            // promoted nor detained.
            val promoted = rows.count { it.result == "Promoted" }
            val detained = rows.count { it.result == "Detained" }
            return "$entered / ${rows.size} entered  •  Promoted $promoted, Detained $detained"
        }
}
