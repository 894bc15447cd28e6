package com.sollelor.juniorcollege.ui.screens.reports

import com.sollelor.juniorcollege.util.RankList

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

/**
 * The sheet as plain text, one block per student (roll, name, subject marks, total, %, division
 * and result), under the exam, the group and the summary line. Used for the PDF and for sharing.
 */
fun sheetText(sheet: ResultSheet): String = buildString {
    appendLine("RESULT SHEET — ${sheet.examName}")
    appendLine(sheet.groupLabel)
    appendLine(sheet.summary)
    sheet.rows.forEach { r ->
        appendLine()
        appendLine("${r.rollNo}  ${r.name}")
        if (!r.entered) { appendLine("   Not entered"); return@forEach }
        r.lines.forEach { (subject, marks) -> appendLine("   $subject: $marks") }
        appendLine("   Total ${RankList.num(r.effective)}/${RankList.num(r.maxTotal)}  ·  ${"%.1f".format(r.percent)}%  ·  ${r.division}  ·  ${r.result}")
    }
}
