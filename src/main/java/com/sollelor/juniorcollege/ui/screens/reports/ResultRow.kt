package com.sollelor.juniorcollege.ui.screens.reports

import kotlin.ranges.coerceAtMost

/** One subject of a result row: the subject and its marks as shown ("45/100" or "AB"). */
typealias ResultLine = Pair<String, String>

/** One student's result line: marks, maximum, grace marks and the derived verdict. */
data class ResultRow(
    val studentId: Long,
    val rollNo: String,
    val name: String,
    val phone: String,
    /** Whether marks were entered for this student. */
    val entered: Boolean,
    val obtained: Double,
    val maxTotal: Double,
    val lines: List<ResultLine>,
    val passPercent: Double,
    val graceMarks: Double,
) {
    /** Obtained + grace marks, capped at [maxTotal] when it is positive. */
    val effective: Double
        get() = (obtained + graceMarks).coerceAtMost(if (maxTotal > 0) maxTotal else obtained + graceMarks)

    /** Percentage of [maxTotal]; 0 when there is no maximum. */
    val percent: Double get() = if (maxTotal > 0) effective * 100.0 / maxTotal else 0.0

    /** Division bucket. Not entered ⇒ "Not entered"; < pass% ⇒ "Fail"; else by %. */
    val division: String
        get() = when {
            // Checked first, so a row without entered marks never gets a division, whatever its
            // marks hold.
            !entered -> "Not entered"
            percent < passPercent -> "Fail"
            percent >= 60 -> "First"
            percent >= 45 -> "Second"
            // Branches run top-down, so this only catches percentages below 45. For example, with
            // passPercent 33, 40% is Third and 30% is Fail.
            percent >= passPercent -> "Third"
            else -> "Fail"
        }

    /** Promotion decision. */
    val result: String
        get() = if (!entered) "-" else if (percent >= passPercent) "Promoted" else "Detained"
}
