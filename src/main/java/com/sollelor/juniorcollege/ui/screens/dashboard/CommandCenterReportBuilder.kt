/*
 * Builds a one-off dashboard report by reading the first value of many repository flows and
 * turning each condition found into a CommandCenter.Item. Each check adds an item only when its
 * count is above zero, and the list is sorted by level at the end. A holiday or Sunday skips the
 * teacher check-in, cover and class attendance checks. The local helpers classOf and who label
 * students from maps loaded at the start, so those maps must exist before any student-naming
 * section runs.
 */
package com.sollelor.juniorcollege.ui.screens.dashboard

import com.sollelor.juniorcollege.SollelorApp
import com.sollelor.juniorcollege.data.local.entity.AttendanceStatus
import com.sollelor.juniorcollege.data.local.entity.StaffAttendanceStatus
import com.sollelor.juniorcollege.data.repository.EnquiryRepository
import com.sollelor.juniorcollege.ui.nav.Routes
import com.sollelor.juniorcollege.util.AbsenceStreaks
import com.sollelor.juniorcollege.util.AdmissionPipeline
import com.sollelor.juniorcollege.util.DailySummary
import com.sollelor.juniorcollege.util.TimetableLive
import com.sollelor.juniorcollege.util.TimetableLogic
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.first

/**
 * Keeps only the app reference, so every invoke call reads fresh data from the repositories.
 */
class CommandCenterReportBuilder(private val app: SollelorApp) {
    /**
     * Suspends because each repository flow is awaited with first(). The reads run one after
     * another, in the order written.
     */
    suspend fun invoke(): CommandCenter.Report {
            val now = Date()
            // The yyyy-MM-dd string is compared as plain text with holiday, notice and attendance
            // dates. The substring offsets used for staff birthdays depend on this exact layout.
            // Locale.US keeps the digits ASCII.
            val today = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now)
            // A blank college name is turned into null so the fallback name is used, just as it is
            // when no details row exists.
            val college = app.masterRepository.collegeDetails().first()?.name?.ifBlank { null } ?: "VIMTAS"

            // ---- Names (temp maps for student labels)
                val classes = app.masterRepository.classes().first()
                    .associate { it.id to it.name }
                val streams = app.masterRepository.allStreams().first()
                    .associate { it.id to it.name }
                val studentList = app.studentRepository.observeAllActive().first()
                val students = studentList.associateBy { it.id }
                // Absence streaks and attendance aggregates are later limited to these ids, so
                // records of inactive students are dropped.
                val activeStudIds = students.keys

                // Returns "" for an id not among active students. It joins the class and stream
                // names that resolve and skips missing ones, so a class "XI" with no stream gives
                // "XI".
                fun classOf(id: Long): String {
                    val student = students[id] ?: return ""
                    val className = student.classId?.let { classes[it] }
                    val streamName = student.streamId?.let { streams[it] }
                    return listOfNotNull(className, streamName).joinToString(" ")
                }
                // Gives "?" when the id is not an active student, and leaves out the brackets when
                // classOf is blank.
                fun who(id: Long): String {
                    val student = students[id] ?: return "?"
                    val name = student.studentName
                    val cls = classOf(id)
                    return if (cls.isBlank()) name else "$name ($cls)"
                }

                // ---- staff day picture (timetable / attendance)
                val holidayNote = app.holidayRepository.observeAll().first()
                    .firstOrNull { it.date == today && !it.isDeleted }?.note
                // Reads the weekday from a separate Calendar instance in the device's default time
                // zone, not from now.
                val sunday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY
                // A holiday record takes priority over Sunday, and a blank note shows as
                // "Holiday". A non-null value here skips the two gated sections below.
                val holiday = if (holidayNote != null) holidayNote.ifBlank { "Holiday" } else if (sunday) "Sunday" else null

                val list = mutableListOf<CommandCenter.Item>()
                val live: LiveInputs = liveInputsFlow(
                    app.timetableRepository, app.masterRepository, app.staffRepository,
                    app.staffAttendanceRepository, app.holidayRepository,
                    app.examModuleRepository, today
                ).first()
                // The absence check and the staff birthday check both use only active, non-deleted
                // staff.
                val activeStaff = live.staff.filter { it.isActive && !it.isDeleted }

                // away today (Absent / Leave)
                val away = activeStaff.filter {
                    val s = live.status[it.id]
                    s == StaffAttendanceStatus.ABSENT || s == StaffAttendanceStatus.LEAVE
                }
                // Only ABSENT and LEAVE count. Each name is tagged with its status, for example
                // "(leave)".
                if (away.isNotEmpty()) list += CommandCenter.Item(
                    CommandCenter.Level.ORANGE, away.size, "teacher(s) absent or on leave today",
                    away.map { it.name + (if (live.status[it.id] == StaffAttendanceStatus.LEAVE) " (leave)" else " (absent)") },
                    "staff_attendance"
                )

                if (holiday == null) {
                    // not checked in yet (today only)
                    val notIn = live.notCheckedIn(TimetableLive.today(), TimetableLive.nowMinutes())
                    // notCheckedIn gets today's day and the current minute of the day from
                    // TimetableLive.
                    if (notIn.isNotEmpty()) list += CommandCenter.Item(
                        CommandCenter.Level.ORANGE, notIn.size, "teacher(s) not checked in yet",
                        notIn.map { it.name }, "staff_attendance"
                    )

                    // uncovered classes — skip slots on active exams
                    val teaching = live.entries.filter {
                        // Slots that fall in an active exam period are removed before cover needs
                        // are worked out, so absences during exams ask for no cover.
                        !live.isExamPeriod(today, it.classId, it.streamId, it.sectionId, it.period)
                    }
                    // Only cover needs with no substitution assigned yet are reported.
                    val uncovered = TimetableLogic.coverNeeds(teaching, today, live.status, live.subs)
                        .filter { it.substitution == null }
                    if (uncovered.isNotEmpty()) list += CommandCenter.Item(
                        CommandCenter.Level.YELLOW, uncovered.size, "period(s) need a cover teacher",
                        uncovered.map { "P${it.entry.period} ${live.label(it.entry.classId, it.entry.streamId, it.entry.sectionId)} — ${live.staffNames[it.absentStaffId] ?: "?"}" },
                        Routes.timetable("cover")
                    )
                }

                if (holiday == null) {
                    // ---- student attendance not taken today (class-batches not marked yet)
                    val lite = studentList.map {
                        // Students are grouped by their class-and-stream label from classOf.
                        DailySummary.StudentLite(it.id, classOf(it.id))
                    }
                    // Maps each student to true only for PRESENT, and to false for every other
                    // recorded status. Students with no record today are not in the map.
                    val map = app.attendanceRepository.observeForDate(today).first()
                        .associate { it.studentId to (it.status == AttendanceStatus.PRESENT) }
                    // Only the second part of the result, the groups not yet marked, is used here.
                    val (_, notTaken) = DailySummary.attendanceByGroup(lite, map)
                    if (notTaken.isNotEmpty()) list += CommandCenter.Item(
                        CommandCenter.Level.ORANGE, notTaken.size, "class(es) attendance not marked yet",
                        notTaken, "attendance_mark"
                    )
                }

                // ---- students absent 3+ days in a row
                val recentStatus = app.attendanceRepository.observeForDateRange(
                    AbsenceStreaks.daysAgo(45), AbsenceStreaks.daysAgo(0)
                ).first()
                // Streaks are computed over the last 45 days, kept only for active students, and
                // sorted longest first.
                val absentStreaks = AbsenceStreaks.compute(recentStatus).filterKeys { it in activeStudIds }
                    .entries.sortedByDescending { it.value.days }
                if (absentStreaks.isNotEmpty()) list += CommandCenter.Item(
                    CommandCenter.Level.RED, absentStreaks.size, "student(s) absent 3+ days in a row",
                    absentStreaks.map { "${who(it.key)} — ${it.value.days} days" }, "consecutive_absentees"
                )

                // ---- students below 75% attendance (no days recorded → not counted)
                val agg = app.attendanceRepository.observeAggregateByStudent().first()
                // total > 0 avoids dividing by zero. For example, 29 of 40 is 72.5% and is listed,
                // while 30 of 40 is exactly 75% and is not. The list runs from the lowest
                // percentage up.
                val atRisk = agg.filter { it.studentId in activeStudIds && it.total > 0 && (it.present * 100.0 / it.total) < 75.0 }
                    .sortedBy { it.present * 100.0 / it.total }
                if (atRisk.isNotEmpty()) list += CommandCenter.Item(
                    CommandCenter.Level.RED, atRisk.size, "student(s) below 75% attendance",
                    atRisk.map { "${who(it.studentId)} — ${Math.round(it.present * 100.0 / it.total)}%" }, "at_risk_students"
                )

                // ---- students with fees pending
                val fees = app.feeRepository.observeAllFees().first().associateBy { it.studentId }
                val paid = app.feeRepository.observePaidTotals().first().associate { it.studentId to it.paid }
                // The balance is course fee plus dues minus total paid. For example, 40000 + 2000
                // − 30000 leaves 12000. A student with no fee row has zero due, so any payment
                // makes the balance negative and leaves the student out. Only active students are
                // checked.
                val feeRows = studentList.mapNotNull { s ->
                    val fee = fees[s.id]
                    val due = (fee?.totalCourseFee ?: 0.0) + (fee?.dues ?: 0.0)
                    val bal = due - (paid[s.id] ?: 0.0)
                    if (bal > 0.0) s.id to bal else null
                }.sortedByDescending { it.second }
                if (feeRows.isNotEmpty()) list += CommandCenter.Item(
                    CommandCenter.Level.ORANGE, feeRows.size, "student(s) with fees pending (₹${String.format("%,.0f", feeRows.sumOf { it.second })})",
                    feeRows.map { "${who(it.first)} — ₹${String.format("%,.0f", it.second)}" }, "fees_defaulters"
                )

                // ---- admissions needing action (total pipeline workload)
                val enquiries = app.enquiryRepository.observeAll().first()
                // Only the pipeline total is shown, so the item carries an empty detail list.
                val due = AdmissionPipeline.pending(enquiries, EnquiryRepository.today(), app.admissionSettingsRepository.observe().first())
                if (due.total > 0) list += CommandCenter.Item(
                    CommandCenter.Level.YELLOW, due.total, "admission(s) need action", emptyList(),
                    "admission_pipeline"
                )

                // ---- follow-ups due (enquiries + contact log)
                val fuEnq = app.enquiryRepository.observeFollowUpsDueCount().first()
                // Enquiry and parent follow-ups are counted separately and can each add an item.
                if (fuEnq > 0) list += CommandCenter.Item(
                    CommandCenter.Level.YELLOW, fuEnq, "enquiry follow-up(s) due", emptyList(), "enquiries")
                val fuParent = app.contactLogRepository.observeFollowUpsDueCount().first()
                if (fuParent > 0) list += CommandCenter.Item(
                    CommandCenter.Level.YELLOW, fuParent, "parent follow-up(s) due", emptyList(), "follow_ups")

                // ---- pending requests (password resets + deletes)
                val reqs = app.deleteRequestRepository.observeAll().first().filter { it.status == "PENDING" && !it.isDeleted }
                    val resets = reqs.filter { it.tableName == "password_reset" }
                    if (resets.isNotEmpty()) list += CommandCenter.Item(
                        CommandCenter.Level.ORANGE, resets.size, "password reset request(s)",
                        resets.map { it.label }, "user_management"
                    )
                    val others = reqs.filter { it.tableName != "password_reset" }
                    // A null route means this item has no screen to link to.
                    if (others.isNotEmpty()) list += CommandCenter.Item(
                        CommandCenter.Level.YELLOW, others.size, "delete request(s) waiting (on the Dashboard)",
                        others.map { it.label }, null
                    )

                // ---- birthdays + notices for today
                val bdays = app.studentRepository.birthdaysToday().first()
                if (bdays.isNotEmpty()) list += CommandCenter.Item(
                    CommandCenter.Level.INFO, bdays.size, "student birthday(s) today 🎂", bdays.map { who(it.id) }, null
                )
                // Passes the month (characters 5–6) and the day (characters 8–9) of the yyyy-MM-dd
                // string.
                val staffBdays = activeStaff.filter { it.birthdayOn(today.substring(5, 7), today.substring(8, 10)) }
                if (staffBdays.isNotEmpty()) list += CommandCenter.Item(
                    CommandCenter.Level.INFO, staffBdays.size, "staff birthday(s) today 🎂",
                    staffBdays.map { it.name }, null
                )
                // Only the 10 latest notices are looked at, and of these only today's non-deleted
                // ones are kept.
                val notices = app.noticeRepository.observeLatest(10).first()
                    .filter { !it.isDeleted && it.noticeDate == today }
                if (notices.isNotEmpty()) list += CommandCenter.Item(
                    CommandCenter.Level.INFO, notices.size, "notice(s) for today",
                    notices.map { it.title }, "notices"
                )

                // Locale.ENGLISH keeps the day and month names in English on every device.
                val date = SimpleDateFormat("EEE, dd-MMM-yyyy", Locale.ENGLISH).format(now)
                // sortedBy is stable, so items of the same level stay in the order they were added
                // above.
                return CommandCenter.Report(
                    college = college,
                    date = date,
                    holiday = holiday,
                    items = list.sortedBy { it.level.ordinal }
                )
            }
}
