package com.sollelor.juniorcollege.util

// Nested data holders for printable documents: invigilation sheets, mark sheets,
// merit certificates, poster toppers, report cards, report batches, report data
// and report sections.
object DocPdf {

    // A titled block of rows within a report.
    data class RptSection(
        val title: String,
        val rows: List<List<String>>,
        val columns: Int = 1
    )

    // A report: college header, heading, sections and tables.
    data class ReportData(
        val collegeName: String,
        val collegeAddress: String,
        val photoUri: String?,
        val heading: String,
        val sections: List<RptSection>,
        val tables: List<RptTable>
    )

    // Report-card data for one student.
    data class ReportCard(
        val name: String,
        val rollNo: String,
        val className: String,
        val photoUri: String?,
        val subjects: List<List<String>>,
        val total: String,
        val outOf: String,
        val percent: String,
        val division: String,
        val result: String,
        val rank: Int,
        val classSize: Int
    )

    // A batch of report cards sharing one college, exam and group.
    data class ReportCardBatch(
        val collegeName: String,
        val collegeAddress: String,
        val examName: String,
        val groupLabel: String,
        val cards: List<ReportCard>
    )

    // Mark sheet for one student: header, subject rows and result.
    data class MarkSheetData(
        val collegeName: String,
        val collegeAddress: String,
        val photoUri: String?,
        val examName: String,
        val studentName: String,
        val rollNo: String,
        val admNo: String,
        val classStream: String,
        val subjects: List<List<String>>,
        val total: String,
        val outOf: String,
        val percent: String,
        val result: String
    )

    /**
     * A titled table within a report, listed in ReportData.tables. Unlike RptSection, where
     * columns is a count with a default of 1, columns here holds the header names. Each row is a
     * list of cell strings. Nothing here requires a row to have as many cells as there are header
     * names. As a data class, two tables are equal when title, headers and every cell match.
     */
    data class RptTable(
        val title: String,
        val columns: List<String>,
        val rows: List<List<String>>
    )

    // Invigilation duty chart for printing.
    data class InvigilationPrint(
        val collegeName: String,
        val title: String,
        val rows: List<List<String>>,
        val counts: List<List<String>>
    )

    // ── Merit certificate ──
    data class MeritCert(
        val heading: String,
        val body: String,
        val date: String
    )

    // ── Topper entry for a poster ──
    data class PosterTopper(
        val rank: Int,
        val name: String,
        val stream: String,
        val percent: Double,
        val photoUri: String?
    )

}
