/*
 * Builds the live summary for one class: it reads the active students for the class `c` and the
 * current batch, section and stream selections, then reads attendance, timetable, staff, fees and
 * exam data. Each of these becomes a `BoxPart` with a title, its lines and a route to open. Each
 * repository Flow is read only for its first emission, so the result is a snapshot, and the loader
 * must be invoked again to refresh it. The Fees part is skipped when `seeFees` is false. Alongside
 * the parts it returns the class's roll names, sorted by roll number.
 */
package com.sollelor.juniorcollege.ui.screens.reports

import androidx.compose.runtime.MutableState
import com.sollelor.juniorcollege.SollelorApp
import com.sollelor.juniorcollege.data.local.entity.AttendanceStatus
import com.sollelor.juniorcollege.data.local.entity.Gender
import com.sollelor.juniorcollege.ui.nav.Routes
import com.sollelor.juniorcollege.util.AchievementEngine
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.first

/**
 * The batch box's live data: its parts and the class's sorted roll names.
 */
internal class BatchBoxLoader(
    private val app: SollelorApp,
    private val c: Long,
    private val seeFees: Boolean,
    private val batchIdState: MutableState<Long?>,
    private val sectionIdState: MutableState<Long?>,
    private val streamIdState: MutableState<Long?>,
) {
    suspend operator fun invoke(): Pair<List<BoxPart>, List<String>> {
        // Formatted with `Locale.US` so the date digits stay ASCII. The string is the key that
        // `observeForDate` matches against.
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
        val students = app.studentRepository.filter(
            c, batchIdState.value, sectionIdState.value, streamIdState.value, "ACTIVE",
        ).first()
        // ids restrict attendance and marks to this class. Roll numbers sort as numbers below, so
        // "2" comes before "10".
        val ids = students.map { it.id }.toSet()
        // "1.  Name"
        val rollNames = students.sortedWith(compareBy(RollNoAsIntKey, RollNoKey, { it.classId }, { it.sectionId }))
            .map { (if (it.rollNo.isNotBlank()) "${it.rollNo}.  " else "") + it.studentName }

        // Parts are appended in the order they are shown.
        val parts = mutableListOf<BoxPart>()

        // ---- Students -------------------------------------------------------------------
        val boys = students.count { it.gender == Gender.MALE }
        // Students whose gender is neither value are counted in neither group, so boys plus girls
        // can be fewer than the total.
        val girls = students.count { it.gender == Gender.FEMALE }
        parts += BoxPart("Students", listOf("${students.size} on the rolls — $boys boys, $girls girls"),
            Routes.studentList())

        // ---- Attendance ----------------------------------------------------------------
        val todayRows = app.attendanceRepository.observeForDate(today).first().filter { it.studentId in ids }
        val agg = app.attendanceRepository.observeAggregateByStudent().first()
            .filter { it.studentId in ids && it.total > 0 }
        // Weighted by sessions rather than by averaging the students' percentages. For example, 9
        // of 10 and 40 of 50 give 49 of 60, which is 81.67 and rounds to 82, not 85. The filter on
        // `total > 0` keeps the divisions here and below from dividing by zero.
        val overall = if (agg.isEmpty()) null
        else Math.round(agg.sumOf { it.present } * 100.0 / agg.sumOf { it.total }).toInt()
        // Strictly below, so a student at exactly 75% is not counted.
        val below75 = agg.count { it.present * 100.0 / it.total < 75 }
        parts += BoxPart("Attendance", listOfNotNull(
            if (todayRows.isEmpty()) "Today: not marked yet"
            else "Today: ${todayRows.count { it.status == AttendanceStatus.PRESENT }} present of ${todayRows.size}",
            overall?.let { "So far this year: $it%" },
            if (below75 > 0) "$below75 below 75%" else null,
        ), "attendance_mark")

        // ---- Teachers (read off the timetable) ------------------------------------------
        val stream = streamIdState.value
        val section = sectionIdState.value
        // A null stream or section means that field is not filtered. Entries with `sectionId` 0
        // are kept for any selected section.
        val entries = app.timetableRepository.observeEntries().first().filter {
            !it.isDeleted && it.classId == c
                && (stream == null || it.streamId == stream)
                && (section == null || it.sectionId == 0L || it.sectionId == section)
        }
        // Teacher ids with no staff row are dropped by the `mapNotNull` below.
        val staff = app.staffRepository.observeAll().first().associate { it.id to it.name }
        // A period can carry several teachers, so collect them all.
        val teacherNames = entries.flatMap { e -> e.teachers() }
            .distinct().mapNotNull { staff[it] }.sorted()
        // Names are trimmed before `distinct`, so " Maths" and "Maths" count once.
        val subjectNames = entries.map { it.subject.trim() }.filter { it.isNotEmpty() }.distinct().sorted()
        parts += BoxPart("Teachers",
            listOf(if (teacherNames.isEmpty()) "No timetable for this class yet" else teacherNames.joinToString(", ")),
            Routes.timetable("teacher"))
        parts += BoxPart("Subjects",
            listOf(if (subjectNames.isEmpty()) "—" else subjectNames.joinToString(", ")),
            "subject_management")
        // Counts every matching entry, including section-0 entries shared with other sections.
        parts += BoxPart("Timetable", listOf("${entries.size} period(s) a week"), Routes.timetable("class"))

        // ---- Fees — only when the fees may be seen --------------------------------------
        if (seeFees) {
            val fees = app.feeRepository.observeAllFees().first().associateBy { it.studentId }
            val paid = app.feeRepository.observePaidTotals().first().associate { it.studentId to it.paid }
            // Balance is course fee plus dues minus paid, and a missing fee row counts as zero.
            // Only positive balances are kept, so overpaid students drop out. For example, 20000 +
            // 500 - 15000 leaves 5500 owing.
            val owing = students.map { s ->
                val f = fees[s.id]
                ((f?.totalCourseFee ?: 0.0) + (f?.dues ?: 0.0)) - (paid[s.id] ?: 0.0)
            }.filter { it > 0.0 }
            // Only payments by this class's active students are summed.
            val collected = students.sumOf { paid[it.id] ?: 0.0 }
            parts += BoxPart("Fees", listOf(
                "Collected: ₹${"%,.0f".format(collected)}",
                if (owing.isEmpty()) "Nothing pending"
                else "${owing.size} student(s) owe ₹${"%,.0f".format(owing.sum())}",
            ), "fees_defaulters")
        }

        // ---- Marks (the first exam in the list that has any) ----------------------------
        val exams = app.examModuleRepository.observeExams().first()
        // Stops at the first exam, in repository order, where `AchievementEngine.percent` gives a
        // value for any student of this class. Later exams are never fetched. A student whose
        // percent is null is left out of the map.
        val lastWithMarks = exams.firstNotNullOfOrNull { e ->
            val lines = app.examModuleRepository.getExamMarkLines(e.id).filter { it.studentId in ids }
            val byStudent = lines.groupBy { it.studentId }
                .mapNotNull { (sid, l) -> AchievementEngine.percent(l, e.graceMarks)?.let { sid to it.toDouble() } }.toMap()
            if (byStudent.isEmpty()) null else e to byStudent
        }
        // A student passes at or above `passPercent`.
        val marksLines = lastWithMarks?.let { (e, m) ->
            val avg = AchievementEngine.pct(m.values.average())
            // On a tie, `maxByOrNull` keeps the first student in map order.
            val topper = m.maxByOrNull { it.value }
            listOf("${e.name}: average $avg, ${m.values.count { p -> p >= e.passPercent }} of ${m.size} passed",
                topper?.let { t -> students.firstOrNull { it.id == t.key }?.let { s ->
                    "Topper: ${s.studentName} (${AchievementEngine.pct(t.value)})"
                } }).filterNotNull()
        } ?: listOf("No marks entered yet")
        // If the topper's id has no matching student row, only the summary line is shown.
        parts += BoxPart("Marks", marksLines, "exam_analysis")

        // ---- Documents & details ---------------------------------------------------------
        // Missing photo / PEN / APAAR, counted from the live student rows.
        val noPhoto = students.count { it.photoUri.isNullOrBlank() }
        // PEN and APAAR are counted when blank; a photo is counted when null or blank.
        val noPen = students.count { it.penNo.isBlank() }
        val noApaar = students.count { it.apaarId.isBlank() }
        // Only non-zero gaps are listed, for example "Missing: 3 photo, 5 APAAR".
        val gap = listOf("photo" to noPhoto, "PEN" to noPen, "APAAR" to noApaar).filter { it.second > 0 }
        parts += BoxPart("Documents & details",
            listOf(if (gap.isEmpty()) "Nothing missing" else "Missing: " + gap.joinToString(", ") { "${it.second} ${it.first}" }),
            "data_quality")

        // ---- Parents ---------------------------------------------------------------------
        val withPhone = students.count { it.mobileNo1.count { ch -> ch.isDigit() } >= 10 }
        // Only digits are counted, so "+91 98765 43210" has 12 digits and qualifies. A number with
        // fewer than 10 digits does not.
        parts += BoxPart("Parents", listOf("$withPhone of ${students.size} have a mobile number"),
            "parent_contacts")

        // ---- Certificates / Results — pointers to their screens -------------------------
        parts += BoxPart("Certificates", listOf("Issued certificates are in the register"),
            "certificate_register")
        // Certificates and Results carry fixed text and serve only as links to their screens.
        parts += BoxPart("Results", listOf("+2 board results and toppers"), "board_results")

        // Roll names come from the same student snapshot as the parts.
        return parts to rollNames
    }
}
