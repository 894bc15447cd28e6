/*
 * Builds a one-sheet "Periods left" spreadsheet from the given headings and rows, writes it to a
 * shareable file on the IO dispatcher, and then passes the file's uri to ExamAttendanceSheet.share
 * with the spreadsheet MIME type.
 */
package com.sollelor.juniorcollege.ui.screens.timetable

import android.content.Context
import com.sollelor.juniorcollege.util.ExamAttendanceSheet
import com.sollelor.juniorcollege.util.SimpleXlsx
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun sharePeriodsLeft(title: String, head: List<String>, rows: List<List<Any?>>, context: Context) {
        // Four column widths are set, and columns 2 and 3 are flagged as numeric.
        val sheet = SimpleXlsx.table(
            name = "Periods left", title = title,
            subtitle = "From today; class days only",
            head = head, rows = rows,
            widths = listOf(14.0, 26.0, 12.0, 18.0),
            numericColumns = setOf(2, 3)
        )
        // Writing is moved onto the IO dispatcher; the function suspends until the uri is
        // returned.
        val uri = withContext(Dispatchers.IO) { SimpleXlsx.writeShareable(context, listOf(sheet), "periods_left") }
        ExamAttendanceSheet.share(context, uri, "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "Periods left")
    }
