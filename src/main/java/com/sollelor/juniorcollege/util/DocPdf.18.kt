package com.sollelor.juniorcollege.util

/**
 * Holds only plain value types. Every text field is a String, so callers format dates and numbers
 * before building these.
 */
object DocPdf {

    // --- Printable data models --------------------------------------------

    data class TimeTableRow(val date: String, val weekday: String, val subject: String)

    data class TimeTableData(
        val collegeName: String,
        val collegeAddress: String,
        val title: String,
        val examName: String,
        val scopeLabel: String,
        val rows: List<TimeTableRow>,
    )

    /**
     * Capacity is stored apart from seats, so seats.size is not tied to it.
     */
    data class SeatingRoom(val roomName: String, val capacity: Int, val seats: List<SeatRow>)
    data class SeatRow(val seat: String, val rollNo: String, val name: String, val group: String)

    data class SeatingPlanPrint(
        val collegeName: String,
        val collegeAddress: String,
        val examName: String,
        val rooms: List<SeatingRoom>,
        val unseated: List<String>,
    )

    /**
     * Row widths are not checked against columns.
     */
    data class RptTable(val title: String, val columns: List<String>, val rows: List<List<String>>)

    /**
     * Cells line up with headers by position, and weights and leftAligned also refer to columns by
     * position. Nothing here checks that their sizes agree.
     */
    data class TablePrint(
        val collegeName: String,
        val title: String,
        val subtitle: String,
        val headers: List<String>,
        val rows: List<List<String>>,
        val weights: List<Float>,
        val leftAligned: Set<Int>,  // columns to left-align
        val landscape: Boolean,
    )

    data class StaffNoticePrint(
        val collegeName: String,
        val collegeAddress: String,
        val collegePhone: String,
        val collegeEmail: String,
        val refNo: String,
        val date: String,
        val audience: String,
        val subject: String,
        val body: String,
        val signerName: String,
        val signerTitle: String,
    )

    data class ToppersPoster(
        val collegeName: String,
        val collegeAddress: String,
        val year: String,
        val toppers: List<String>,
        val passLine: String,
        val streamLines: List<String>,
    )
}
