/*
 * Builds a one-day attendance report that groups rows by class and then by stream, with boys,
 * girls, group, class and grand totals plus a plain-text version. The view model exposes the
 * selected date, the latest report and a loading flag as state flows. load runs once on creation
 * and again whenever setDateMillis changes the date. It cancels any earlier job, fetches the rows
 * and the class and stream name maps, and passes them to buildReport, which derives every block
 * and total; formatDate supplies the header date.
 */
package com.sollelor.juniorcollege.ui.screens.reports

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sollelor.juniorcollege.data.local.dao.AttendanceReportCell
import com.sollelor.juniorcollege.data.repository.MasterRepository
import com.sollelor.juniorcollege.data.repository.StudentRepository
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class AttendanceReportViewModel(
    private val studentRepository: StudentRepository,
    private val masterRepository: MasterRepository
) : ViewModel() {

    /**
     * Uses the device's default time zone, while setDateMillis reads its millis as UTC, so the
     * same instant can map to different dates near midnight.
     */
    fun today(): String =
        SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())

    private val _date = MutableStateFlow(today())
    val date: StateFlow<String> = _date

    private val _report = MutableStateFlow<AttendanceReport?>(null)
    val report: StateFlow<AttendanceReport?> = _report

    private val _loading = MutableStateFlow(false)
    val loading: StateFlow<Boolean> = _loading

    init { load() }

    /** Sets the report date from a millis value, read as a UTC date. */
    fun setDateMillis(millis: Long) {
        val iso = SimpleDateFormat("yyyy-MM-dd", Locale.US).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }.format(Date(millis))
        // An unchanged date skips the reload, so picking the same day again does not refetch.
        if (iso != _date.value) {
            _date.value = iso
            load()
        }
    }

    private var loadJob: Job? = null

    private fun load() {
        val d = _date.value
        // Cancelling the previous job stops a slower earlier load from overwriting the report for
        // a newer date; the new job sets loading to true itself.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            _loading.value = true
            val rows = studentRepository.attendanceReportRows(d)
            // first() takes only the current emission of each flow, so the name maps are a
            // snapshot and later renames do not rebuild this report.
            val classes = masterRepository.classes().first().associate { it.id to it.name }
            val streams = masterRepository.allStreams().first().associate { it.id to it.name }
            _report.value = buildReport(d, rows, classes, streams)
            _loading.value = false
        }
    }

    fun buildReport(
        date: String,
        rows: List<AttendanceReportCell>,
        classes: Map<Long, String>,
        streams: Map<Long, String>
    ): AttendanceReport {
        val header = "ATTENDANCE ON ${formatDate(date)}"
        // This flag only adds the "no attendance" sentence to the plain text; blocks and totals
        // are still built from unmarked rows.
        val hasAnyData = rows.any { it.marked == 1 }
        // Classes without an id last, the rest sorted by name descending.
        val classIds = rows.groupBy { it.classId }
            .keys.sortedWith(compareBy<Long?> { it == null }
                .thenByDescending { id -> id?.let { classes[it] }?.lowercase().orEmpty() })

        // Each class block filters the full row list again, so the cost grows with classes times
        // rows.
        val classBlocks = classIds.map { cid ->
            val className = cid?.let { classes[it] } ?: "(No class set)"
            val classRows = rows.filter { it.classId == cid }
            // Streams without an id last, the rest sorted by name descending.
            val streamIds = classRows.groupBy { it.streamId }
                .keys.sortedWith(compareBy<Long?> { it == null }
                    .thenByDescending { id -> id?.let { streams[it] }?.lowercase().orEmpty() })

            val groups = streamIds.map { sid ->
                val streamName = sid?.let { streams[it] } ?: "(No stream set)"
                val groupHeader = "$className $streamName"
                // Rows whose gender is neither "MALE" nor "FEMALE" appear in no gender line, so
                // they are left out of every present and total count.
                val boyRows = classRows.filter { it.streamId == sid && it.gender == "MALE" }
                val girlRows = classRows.filter { it.streamId == sid && it.gender == "FEMALE" }
                val boys = genderLine("BOYS PRESENT", boyRows)
                val girls = genderLine("GIRLS PRESENT", girlRows)
                GroupBlock(
                    header = groupHeader,
                    streamId = sid,
                    boys = boys,
                    girls = girls,
                    groupTotal = GenderLine(
                        "$groupHeader TOTAL",
                        boys.present + girls.present,
                        boys.total + girls.total
                    )
                )
            }
            // A class total sums its group totals, for example groups at 12 of 15 and 9 of 10 give
            // 21 of 25.
            ClassBlock(
                className = className,
                classId = cid,
                groups = groups,
                classTotal = GenderLine(
                    "TOTAL PRESENT $className",
                    groups.sumOf { it.groupTotal.present },
                    groups.sumOf { it.groupTotal.total }
                )
            )
        }

        val grandTotal = GenderLine(
            "TOTAL PRESENT (ALL CLASSES)",
            classBlocks.sumOf { it.classTotal.present },
            classBlocks.sumOf { it.classTotal.total }
        )

        // Each class is preceded by a blank line, each group is followed by one, and trim drops
        // the final newline.
        val plainText = buildString {
            appendLine(header)
            if (!hasAnyData) {
                appendLine()
                appendLine("No attendance was recorded on this date.")
            }
            for (cb in classBlocks) {
                appendLine()
                for (g in cb.groups) {
                    appendLine(g.header)
                    appendLine(g.boys.text)
                    appendLine(g.girls.text)
                    appendLine(g.groupTotal.text)
                    appendLine()
                }
                appendLine(cb.classTotal.text)
            }
            appendLine()
            appendLine(grandTotal.text)
        }.trim()

        return AttendanceReport(header, hasAnyData, classBlocks, grandTotal, plainText)
    }

    /**
     * Present is summed over cells, while total is the number of cells, so present values of 1, 0
     * and 1 give 2 of 3.
     */
    fun genderLine(label: String, cells: List<AttendanceReportCell>): GenderLine =
        GenderLine(label, cells.sumOf { it.present }, cells.size)

    /**
     * Any parse failure returns the input unchanged, so the header still shows the raw string.
     */
    fun formatDate(iso: String): String = try {
        val parsed = SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(iso)!!
        SimpleDateFormat("dd-MMM-yyyy (EEEE)", Locale.ENGLISH).format(parsed).uppercase()
    } catch (e: Exception) { iso }
}
