package com.sollelor.juniorcollege.util

import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.core.content.FileProvider

import java.io.File

/**
 * The printable examination attendance / answer-book sheet. Each sheet has a row
 * per student with blank columns to sign and to write the marks from the answer
 * book. Every [Sheet] is exported as its own worksheet (tab), all in one Excel file.
 */
object ExamAttendanceSheet {

    // Table header: SL | Roll | Name | Signature | Marks | Remarks
    val COLUMNS = listOf(
        "Sl No", "Roll Number", "Student Name", "Signature of Student",
        "Secured Marks", "Remarks"
    )

    data class Sheet(
        val tabName: String,
        val streamLine: String,
        val subject: String,
        val date: String,             // blank → underscores
        val fullMarks: String,        // blank → underscores
        val students: List<Student>
    )

    data class Student(val rollNo: String, val name: String)

    data class Doc(val collegeName: String, val examName: String, val sheets: List<Sheet>)

    /** Date / full-marks lines (underscores when blank). */
    fun dateText(s: Sheet) = "Date: " + (s.date.ifBlank { "____________" })
    fun fmText(s: Sheet) = "F.M: " + (s.fullMarks.ifBlank { "________" })

    /** Build the workbook: one worksheet per [Sheet]. Title rows are merged across A–F. */
    fun xlsxSheets(doc: Doc): List<SimpleXlsx.Sheet> {
        // This builds a one-cell row in column A. The A–F merge for that row spreads the text
        // across the sheet.
        fun t(text: String, style: Int, h: Double) =
            SimpleXlsx.Row(listOf(SimpleXlsx.Cell(text, style)), h)

        return doc.sheets.map { s ->
            val rows = arrayListOf<SimpleXlsx.Row>()
            rows += t(doc.collegeName.uppercase(), 1, 22.0)
            rows += t(doc.examName.uppercase(), 2, 18.0)
            rows += t(s.streamLine, 2, 18.0)
            rows += t("Subject: ${s.subject}", 2, 18.0)
            // The date cell sits in A and F.M in D, with B and C left empty, so they match the
            // A5:C5 and D5:F5 merges.
            rows += SimpleXlsx.Row(listOf(
                SimpleXlsx.Cell(dateText(s), 3), null, null,
                SimpleXlsx.Cell(fmText(s), 4)
            ), 18.0)
            // This spacer is row 6, which puts the header on row 7. freezeRow and the merge ranges
            // depend on this exact row count, so adding a title row means updating both.
            rows += SimpleXlsx.Row(emptyList(), 6.0) // spacer

            rows += SimpleXlsx.Row(COLUMNS.map { SimpleXlsx.Cell(it, 5) }, 30.0) // header
            // Serial numbers are 1-based and follow list order, not roll numbers.
            s.students.forEachIndexed { i, st ->
                rows += SimpleXlsx.Row(listOf(
                    SimpleXlsx.Cell("${i + 1}", 7),
                    SimpleXlsx.Cell(st.rollNo, 7),
                    SimpleXlsx.Cell(st.name, 6),
                    SimpleXlsx.Cell("", 6),   // blank signature line
                    SimpleXlsx.Cell("", 7),   // blank marks box
                    SimpleXlsx.Cell("", 6)    // blank remarks box
                ), 24.0)
            }

            SimpleXlsx.Sheet(
                name = s.tabName,
                colWidths = listOf(7.0, 14.0, 32.0, 22.0, 11.0, 14.0),
                rows = rows,
                merges = listOf("A1:F1", "A2:F2", "A3:F3", "A4:F4", "A5:C5", "D5:F5"),
                freezeRow = 7 // freeze through the header row (rows 1–6 + header 7)
            )
        }
    }

    fun writeXlsx(context: Context, doc: Doc, base: String): Uri {
        val dir = File(context.cacheDir, "exports").apply { mkdirs() }
        // The timestamp suffix keeps repeated exports with the same base from overwriting each
        // other.
        val f = File(dir, "${base}_${System.currentTimeMillis()}.xlsx")
        f.outputStream().use { SimpleXlsx.write(it, xlsxSheets(doc)) }
        // The authority must match the app's FileProvider, and the file must lie under one of its
        // configured paths, or getUriForFile throws.
        return FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", f)
    }

    fun share(context: Context, uri: Uri, mime: String, title: String) {
        val send = Intent(Intent.ACTION_SEND).apply {
            type = mime
            putExtra(Intent.EXTRA_STREAM, uri)
            putExtra(Intent.EXTRA_SUBJECT, title)
            // Without this grant the receiving app cannot read the content URI.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        // NEW_TASK lets a non-activity context start the chooser.
        context.startActivity(Intent.createChooser(send, title).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
