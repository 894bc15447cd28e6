/*
 * Exposes the dashboard's counters, lists and staff snapshot as StateFlows, each built by
 * combining or mapping repository flows and shared with WhileSubscribed(5_000), so upstream
 * collection stops five seconds after the last collector leaves and restarts when one returns.
 * Most values are keyed on the `today` string, which is computed once when the view model is
 * built, so it keeps the date it was created on. Two methods, assignCover and markToday, launch
 * repository writes in viewModelScope, and the derived counters change only when the observed
 * repository flows emit again.
 */
package com.sollelor.juniorcollege.ui.screens.dashboard

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sollelor.juniorcollege.data.local.entity.AttendanceStatus
import com.sollelor.juniorcollege.data.local.entity.StaffAttendanceEntity
import com.sollelor.juniorcollege.data.local.entity.StaffAttendanceStatus
import com.sollelor.juniorcollege.data.repository.AdmissionSettingsRepository
import com.sollelor.juniorcollege.data.repository.AttendanceRepository
import com.sollelor.juniorcollege.data.repository.ContactLogRepository
import com.sollelor.juniorcollege.data.repository.EnquiryRepository
import com.sollelor.juniorcollege.data.repository.ExamModuleRepository
import com.sollelor.juniorcollege.data.repository.HolidayRepository
import com.sollelor.juniorcollege.data.repository.MasterRepository
import com.sollelor.juniorcollege.data.repository.NoticeRepository
import com.sollelor.juniorcollege.data.repository.StaffAttendanceRepository
import com.sollelor.juniorcollege.data.repository.StaffRepository
import com.sollelor.juniorcollege.data.repository.StudentRepository
import com.sollelor.juniorcollege.data.repository.TimetableRepository
import com.sollelor.juniorcollege.util.AbsenceStreaks
import com.sollelor.juniorcollege.util.AdmissionPipeline
import com.sollelor.juniorcollege.util.StudentStats
import com.sollelor.juniorcollege.util.TimetableLive
import com.sollelor.juniorcollege.util.TimetableLogic
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Constructor parameters marked private val are kept as fields, while the others are read only by
 * property initializers.
 */
class DashboardViewModel(
    studentRepository: StudentRepository,
    attendanceRepository: AttendanceRepository,
    masterRepository: MasterRepository,
    noticeRepository: NoticeRepository,
    private val examModuleRepository: ExamModuleRepository,
    staffRepository: StaffRepository,
    private val staffAttendanceRepository: StaffAttendanceRepository,
    contactLogRepository: ContactLogRepository,
    enquiryRepository: EnquiryRepository,
    private val timetableRepository: TimetableRepository,
    admissionSettingsRepository: AdmissionSettingsRepository,
    holidayRepository: HolidayRepository,
) : ViewModel() {

    /** Number of pending admission-pipeline actions. */
    val admissionActions: StateFlow<Int> =
        combine(
            enquiryRepository.observeAll(),
            admissionSettingsRepository.observe(),
        ) { list, settings ->
            AdmissionPipeline.pending(list, EnquiryRepository.today(), settings).total
        }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), 0)
    /**
     * Property initializers run top to bottom, so every flow that reads `today` must be declared
     * below this line. Locale.US keeps the yyyy-MM-dd digits ASCII, so the string matches stored
     * date keys whatever the device locale is.
     */
    private val today: String = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())

    /**
     * Starts as null until the combined inputs first emit, and consumers such as coverNeededToday
     * treat null as having nothing yet.
     */
    @OptIn(kotlinx.coroutines.ExperimentalCoroutinesApi::class)
    val liveInputs = liveInputsFlow(
        timetableRepository, masterRepository, staffRepository, staffAttendanceRepository, holidayRepository, examModuleRepository, today,
    ).stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)
    /** How many scheduled lectures today still have nobody covering for an absent teacher. */
    val coverNeededToday: StateFlow<Int> by lazy {
        // The lazy delegate means this stateIn is only created on first access. Entries whose
        // class, stream, section and period fall in an exam period are dropped before counting, so
        // exam slots never count as needing cover, and a null input yields 0.
        liveInputs.map { li ->
            if (li == null) 0
            else TimetableLogic.uncoveredCount(li.entries.filter { !li.isExamPeriod(today, it.classId, it.streamId, it.sectionId, it.period) }, today, li.status, li.subs)
        }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), 0)
    }

    /**
     * The date comes from the caller rather than `today`, so cover can be recorded for another
     * day. The write is launched and not awaited, so the caller gets no result back.
     */
    fun assignCover(need: TimetableLogic.CoverNeed, substituteId: Long, date: String, by: String) {
        val e = need.entry
        viewModelScope.launch {
            // Records the substitute against the need's period, class, stream, section and absent
            // teacher, passing an empty string for the argument that follows substituteId.
            timetableRepository.assignSubstitute(date, e.period, e.classId, e.streamId, e.sectionId, need.absentStaffId, substituteId, "", by)
        }
    }

    /** Students currently at-risk: <75% attendance or latest exam <33%. */
    val atRiskCount: StateFlow<Int> =
        combine(
            studentRepository.observeAllActive(),
            attendanceRepository.observeAggregateByStudent(),
            examModuleRepository.observeLatestExamTotals(),
        ) { students, aggs, latest ->
            val ids = students.map { it.id }.toSet()
            // associateBy keeps the last element for a repeated key, so duplicate studentIds in
            // either source collapse to a single row.
            val aggMap = aggs.associateBy { it.studentId }
            val exMap = latest.associateBy { it.studentId }
            // Only active students are counted, and each is counted at most once, even if both the
            // attendance and the exam conditions hold.
            ids.count { id ->
                val agg = aggMap[id]
                // For example, 14 present out of 20 gives 70.0, which is below 75, so the student
                // is flagged. The total > 0 guard skips students with no marked days instead of
                // dividing by zero.
                val lowAtt = agg != null && agg.total > 0 && agg.present * 100.0 / agg.total < 75.0
                val ex = exMap[id]
                // For example, 30 of 100 gives 30.0 and is flagged, while exactly 33.0 is not. A
                // maxMarks of 0 is excluded, so an unscored exam never flags a student.
                val lowEx = ex != null && ex.maxMarks > 0.0 && ex.obtained * 100.0 / ex.maxMarks < 33.0
                lowAtt || lowEx
            }
        }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), 0)

    /** Active students currently on an absence streak within the last 45 days. */
    val absentStreakCount: StateFlow<Int> =
        combine(
            studentRepository.observeAllActive(),
            attendanceRepository.observeForDateRange(AbsenceStreaks.daysAgo(45), AbsenceStreaks.daysAgo(0)),
        ) { students, recs ->
            val ids = students.map { it.id }.toSet()
            // Streaks are computed over every record in the window, then narrowed to active
            // students. The 45-day range is fixed when the view model is built.
            AbsenceStreaks.compute(recs).keys.count { it in ids }
        }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), 0)

    /** Parent follow-ups due. */
    val followUpsDue: StateFlow<Int> = contactLogRepository.observeFollowUpsDueCount()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), 0)
    /**
     * Kept separate from followUpsDue, so enquiry follow-ups and parent follow-ups are shown as
     * two counts.
     */
    val enquiryFollowUpsDue: StateFlow<Int> = enquiryRepository.observeFollowUpsDueCount()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), 0)

    /** Latest 3 notices/circulars for the home card. */
    val latestNotices =
        noticeRepository.observeLatest(3).stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /** Students with a birthday today. */
    val birthdaysToday = studentRepository.birthdaysToday().stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /** Live strength breakdown by class and stream. */
    val strengthMatrix: StateFlow<StudentStats.Matrix> =
        combine(
            studentRepository.observeAllActive(),
            masterRepository.classes(),
            masterRepository.allStreams(),
        ) { students, classes, streams ->
            StudentStats.byStream(
                students,
                classes.associate { it.id to it.name },
                streams.associate { it.id to it.name },
            )
        }.stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5_000),
            initialValue = StudentStats.Matrix(emptyList(), emptyList()),
        )

    /** Per-batch present vs total for today. */
    val batchAttendanceToday =
        combine(
            attendanceRepository.observeForDate(today),
            masterRepository.batches(),
        ) { rows, batches ->
            val nameById = batches.associate { it.id to it.name }
            // Batch ids missing from the batches list are labelled "(No batch)", and each such id
            // still forms its own group. For example, three rows in one batch with two PRESENT
            // give a row of 2 of 3. Rows are then sorted by label.
            rows.groupBy { it.batchId }
                .map { (batchId, list) ->
                    BatchAttendanceRow(
                        nameById[batchId] ?: "(No batch)",
                        list.count { it.status == AttendanceStatus.PRESENT },
                        list.size,
                    )
                }
                .sortedBy { it.label }
        }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /**
     * The list form of combine hands back an array, so each index below must match the
     * position of its flow in this list. For example, index 5 is today's total and index 7 is
     * today's absent count.
     */
    val state: StateFlow<DashboardUiState> =
        combine(
            listOf(
                studentRepository.totalCount(),
                studentRepository.activeCount(),
                studentRepository.inactiveCount(),
                studentRepository.boysCount(),
                studentRepository.girlsCount(),
                attendanceRepository.observeTotalForDate(today),
                attendanceRepository.observePresentForDate(today),
                attendanceRepository.observeAbsentForDate(today),
            ),
        ) { values ->
            val totalToday = values[5]
            // Indices 5, 6 and 7 must stay aligned with the order of the attendance flows in the
            // list above.
            val presentToday = values[6]
            // For example, 45 present out of 60 gives 75.0. A zero total gives 0.0 instead of
            // dividing by zero.
            val pct = if (totalToday > 0) presentToday.toDouble() / totalToday * 100 else 0.0
            DashboardUiState(
                values[0],
                values[1],
                values[2],
                values[3],
                values[4],
                totalToday,
                presentToday,
                values[7],
                pct,
            )
        }.stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5_000),
            initialValue = DashboardUiState(),
        )

    // ---- staff side -----------------------------------------------------

    /**
     * Today's staff-attendance snapshot — total active staff and how many were marked Present /
     * Absent / On Leave.
     */
    val staffAttendanceToday: StateFlow<StaffAttendanceTodayStats> =
        combine(
            staffRepository.observeAll(),
            staffAttendanceRepository.observeForDate(today),
        ) { staff, attendance ->
            val active = staff.filter { it.isActive }
            // A staff member with no row today counts toward the active total but not toward any
            // of the three statuses, so the three counts can add up to less than the total. Rows
            // for inactive staff are ignored.
            val byStaff = attendance.associateBy { it.staffId }
            StaffAttendanceTodayStats(
                active.size,
                active.count { byStaff[it.id]?.status == StaffAttendanceStatus.PRESENT },
                active.count { byStaff[it.id]?.status == StaffAttendanceStatus.ABSENT },
                active.count { byStaff[it.id]?.status == StaffAttendanceStatus.LEAVE },
            )
        }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), StaffAttendanceTodayStats())

    /** Upsert today's attendance row for one staff. */
    fun markToday(staffId: Long, status: StaffAttendanceStatus) {
        // Reads and then writes in one coroutine, so an existing row for today is updated in place
        // instead of a second row being added.
        viewModelScope.launch {
            val now = System.currentTimeMillis()
            // When no row exists, a fresh entity for today is built. Either way, copy overwrites
            // the status, note and markedAt while keeping the existing row's other fields.
            val existing = staffAttendanceRepository.find(staffId, today)
            staffAttendanceRepository.saveAttendance(
                listOf(
                    (existing ?: StaffAttendanceEntity(
                        staffId = staffId,
                        date = today,
                        status = status,
                    )).copy(
                        status = status,
                        note = when (status) {
                            // Marking absent always replaces the note with this fixed text. Any
                            // other status keeps the earlier note, or an empty string if there was
                            // none.
                            StaffAttendanceStatus.ABSENT -> "Not checked in"
                            else -> existing?.note ?: ""
                        },
                        markedAt = now,
                    ),
                ),
            )
        }
    }
}
