/*
 * Turns a data-quality result into a one-sheet spreadsheet of students with missing details,
 * writes it off the caller's thread to obtain a URI, and passes that URI to a share call with the
 * xlsx MIME type.
 */
package com.sollelor.juniorcollege.ui.screens.reports

import android.content.Context
import com.sollelor.juniorcollege.util.ExamAttendanceSheet
import com.sollelor.juniorcollege.util.SimpleXlsx
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun shareMissingDetails(label: String, r: DqResult, context: Context) {
    val title = "MISSING DETAILS — $label"
    // The subtitle compares flagged students to all checked ones, for example "3 of 40".
    val sub = "${r.students.size} of ${r.checked} students have something missing"
    val headers = listOf("Sl No", "Roll No", "Student Name", "Adm No", "Class / Stream", "Missing")
    // Serial numbers are one-based, so the first student gets "1". The list of missing items is
    // joined with commas, so ["Phone", "Address"] becomes "Phone, Address".
    val rows = r.students.mapIndexed { idx, s ->
        listOf((idx + 1).toString(), s.rollNo, s.name, s.admissionNo, s.group, s.missing.joinToString(", "))
    }
    val sheet = SimpleXlsx.table("Missing details", title, sub, headers, rows, listOf(6.0, 12.0, 28.0, 10.0, 22.0, 60.0), true, setOf(0, 1, 3))
    // The workbook is written on the IO dispatcher, and sharing starts only after the URI comes
    // back.
    val uri = withContext(Dispatchers.IO) { ShareableWorkbookWriter(context, sheet)(this) }
    ExamAttendanceSheet.share(context, uri, "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "Missing details")
}
