/*
 * Builds a monthly attendance report for a selected year and month, and exports it as a text
 * register or as CSV. load() derives the month's date range, reads per-student aggregates, active
 * students, classes and streams, then joins them into rows, per class-and-stream summaries and an
 * overall total. prevMonth and nextMonth move the shared year/month state and call load() again.
 * exportRegister reads that same state to build a fixed-width day-by-day register for PdfExporter.
 * buildCsv serializes only the report from the most recent completed load.
 */
package com.sollelor.juniorcollege.ui.screens.reports

import android.content.Context

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.sollelor.juniorcollege.data.local.entity.AttendanceStatus
import com.sollelor.juniorcollege.data.repository.AttendanceRepository
import com.sollelor.juniorcollege.data.repository.MasterRepository
import com.sollelor.juniorcollege.data.repository.StudentRepository
import com.sollelor.juniorcollege.util.PdfExporter

import java.util.Calendar

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.Job

class MonthlyAttendanceViewModel(
    private val studentRepository: StudentRepository,
    private val attendanceRepository: AttendanceRepository,
    private val masterRepository: MasterRepository
) : ViewModel() {

    private val cal = Calendar.getInstance()
    private val _year = MutableStateFlow(cal.get(Calendar.YEAR))
    /**
     * Stored 1-based, while Calendar.MONTH is 0-based, so every Calendar use subtracts 1 and every
     * array lookup uses m - 1.
     */
    private val _month = MutableStateFlow(cal.get(Calendar.MONTH) + 1) // 1..12

    /**
     * Stays active for 5 seconds after the last collector leaves, so a quick resubscribe does not
     * restart the upstream flow.
     */
    val classes = masterRepository.classes()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    private val _report = MutableStateFlow<MonthlyReport?>(null)
    val report: StateFlow<MonthlyReport?> = _report

    private val _loading = MutableStateFlow(false)
    val loading: StateFlow<Boolean> = _loading

    /**
     * Holds the running load so that a new month switch cancels it, and an older, slower load
     * cannot overwrite the newer report.
     */
    private var loadJob: Job? = null

    init { load() }

    fun prevMonth() {
        // Rolls over the year boundary, for example month 1 of 2024 becomes month 12 of 2023.
        if (_month.value == 1) { _month.value = 12; _year.value -= 1 }
        else _month.value -= 1
        load()
    }

    fun nextMonth() {
        // For example, month 12 of 2024 becomes month 1 of 2025.
        if (_month.value == 12) { _month.value = 1; _year.value += 1 }
        else _month.value += 1
        load()
    }

    fun monthNames(): Array<String> = arrayOf(
        "January", "February", "March", "April", "May", "June",
        "July", "August", "September", "October", "November", "December"
    )

    private fun load() {
        // Captured before launch so the coroutine works on the month selected at call time.
        val y = _year.value; val m = _month.value
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            _loading.value = true
            val start = "%04d-%02d-01".format(y, m)
            // clear() resets the other fields so that only year and month decide the result. For
            // y=2024, m=2 this gives 29, so end is "2024-02-29".
            val last = Calendar.getInstance().apply {
                clear(); set(Calendar.YEAR, y); set(Calendar.MONTH, m - 1)
            }.getActualMaximum(Calendar.DAY_OF_MONTH)
            val end = "%04d-%02d-%02d".format(y, m, last)

            // If studentId repeats in the aggregate list, associateBy keeps the last entry.
            val aggByStudent = attendanceRepository.aggregateByStudentForRange(start, end)
                .associateBy { it.studentId }
            val students = studentRepository.observeAllActive().first()
            val classMap = masterRepository.classes().first().associateBy { it.id }
            val streamMap = masterRepository.allStreams().first().associateBy { it.id }

            // A student with no aggregate gets present=0, total=0. A missing or unknown class or
            // stream shows "-".
            val rows = students.map { s ->
                val a = aggByStudent[s.id]
                MonthlyStudentRow(
                    rollNo = s.rollNo.ifBlank { "-" },
                    name = s.studentName,
                    className = s.classId?.let { classMap[it]?.name } ?: "-",
                    streamName = s.streamId?.let { streamMap[it]?.name } ?: "-",
                    present = a?.present ?: 0,
                    total = a?.total ?: 0,
                    phone = s.mobileNo1,
                )
            }
            // Groups by the (class, stream) pair and sorts by lowercased label in descending
            // order, so "XII Science" comes before "XI Arts".
            val byGroup = rows.groupBy { it.className to it.streamName }.map { (k, list) ->
                MonthlyGroupSummary(
                    label = "${k.first} ${k.second}".trim(),
                    present = list.sumOf { it.present },
                    total = list.sumOf { it.total }
                )
            }.sortedByDescending { it.label.lowercase() }
            val overall = MonthlyGroupSummary(
                "All students", rows.sumOf { it.present }, rows.sumOf { it.total }
            )
            // The label is the month name and year, for example m=3, y=2024 gives "March 2024".
            _report.value = MonthlyReport("${monthNames()[m - 1]} $y", rows, byGroup, overall)
            _loading.value = false
        }
    }

    /**
     * Register-style export: rows = roster (one class, or all when classId is null),
     * columns = days of month, P / A / blank (a day with no record).
     */
    fun exportRegister(context: Context, classId: Long?, className: String) {
        // Not stored in loadJob, so a month change does not cancel an export that is already
        // running.
        viewModelScope.launch {
            _loading.value = true
            val y = _year.value; val m = _month.value
            val daysInMonth = Calendar.getInstance().apply {
                clear(); set(Calendar.YEAR, y); set(Calendar.MONTH, m - 1)
            }.getActualMaximum(Calendar.DAY_OF_MONTH)
            val start = "%04d-%02d-01".format(y, m)
            val end = "%04d-%02d-%02d".format(y, m, daysInMonth)

            // (studentId, day) -> marked status letter
            val recs = attendanceRepository.observeForDateRange(start, end).first()
            // Any status other than PRESENT becomes 'A'. A later record for the same student and
            // day overwrites the earlier one.
            val byStuDay = HashMap<Long, HashMap<Int, Char>>()
            for (r in recs) {
                // Takes the day from the last dash-separated part, so "2024-03-07" gives 7.
                // Records whose last part is not a number are skipped.
                val day = r.date.substringAfterLast('-').toIntOrNull() ?: continue
                byStuDay.getOrPut(r.studentId) { HashMap() }[day] =
                    if (r.status == AttendanceStatus.PRESENT) 'P' else 'A'
            }

            val roster = studentRepository.observeAllActive().first()
                .filter { classId == null || it.classId == classId }
                .sortedWith(compareBy({ it.rollNo.padStart(6, '0') }, { it.studentName }))

            val sb = StringBuilder()
            sb.append("MONTHLY ATTENDANCE REGISTER   ${monthNames()[m - 1]} $y")
            if (className.isNotBlank()) sb.append("   —   $className")
            sb.append("\n\n")
            // Header: Roll + Name + day numbers + totals
            sb.append("Roll ").append("Name".padEnd(24))
            for (d in 1..daysInMonth) sb.append(String.format("%2d", d))
            sb.append("  P  Days\n")
            // The line length grows with the month, for example 31 days gives 103 dashes.
            sb.append("-".repeat(daysInMonth * 2 + 31 + 10)).append("\n")
            for (s in roster) {
                val days = byStuDay[s.id].orEmpty()
                var p = 0; var marked = 0
                // Roll is cut to 4 characters and name to 23, then both are padded so the cells
                // line up with the header.
                sb.append(s.rollNo.take(4).padEnd(4)).append(" ")
                sb.append(s.studentName.take(23).padEnd(24))
                for (d in 1..daysInMonth) {
                    val v = days[d]
                    // marked counts days that have any record, and p counts only the 'P' days.
                    // Days with no record stay blank and count toward neither.
                    if (v != null) { marked++; if (v == 'P') p++ }
                    sb.append(" ").append(v ?: ' ')
                }
                sb.append("  ").append(String.format("%2d", p))
                    .append("  ").append(String.format("%2d", marked))
                sb.append("\n")
            }
            // Cleared before the export call, so the flag does not cover the PDF step itself.
            _loading.value = false
            PdfExporter.exportAndShare(context, "attendance_register", sb.toString(), true)
        }
    }

    fun buildCsv(): String {
        val sb = StringBuilder()
        // Returns an empty string until a load has finished.
        val rep = _report.value ?: return ""
        sb.appendLine("Monthly Attendance - ${rep.monthLabel}")
        sb.appendLine("Roll,Name,Class,Stream,Present,Total,Percent")
        for (r in rep.rows)
            sb.appendLine(
                "${esc(r.rollNo)},${esc(r.name)},${esc(r.className)},${esc(r.streamName)},${r.present},${r.total},${r.percent}"
            )
        sb.appendLine()
        // The four empty fields keep the totals under the Present, Total and Percent columns.
        sb.appendLine("OVERALL,,,,${rep.overall.present},${rep.overall.total},${rep.overall.percent}")
        return sb.toString()
    }

    /**
     * Wraps the value in quotes when it holds a comma or a quote, and doubles any inner quotes,
     * for example Smith, "Jo" becomes "Smith, ""Jo""".
     */
    private fun esc(v: String): String =
        if (v.contains(',') || v.contains('"')) "\"${v.replace("\"", "\"\"")}\"" else v
}
