package com.sollelor.juniorcollege.ui.screens.dashboard

import com.sollelor.juniorcollege.data.local.entity.ExamScheduleEntity
import com.sollelor.juniorcollege.data.local.entity.StaffAttendanceEntity
import com.sollelor.juniorcollege.data.local.entity.StaffAttendanceStatus
import com.sollelor.juniorcollege.data.local.entity.StaffEntity
import com.sollelor.juniorcollege.data.local.entity.SubstitutionEntity
import com.sollelor.juniorcollege.data.local.entity.TimetableEntryEntity
import com.sollelor.juniorcollege.util.ExamDays
import com.sollelor.juniorcollege.util.StaffTools
import com.sollelor.juniorcollege.util.TimetableClock

/**
 * Snapshot of the data the live dashboard view works from, plus lookup helpers
 * over its name maps and clocks.
 */
class LiveInputs(
    val entries: List<TimetableEntryEntity>,
    val subs: List<SubstitutionEntity>,
    val clock: TimetableClock.Clock,
    private val specialClocks: Map<String, TimetableClock.Clock>,
    val holidays: Map<String, String>,
    val days: List<Int>,
    val staff: List<StaffEntity>,
    val status: Map<Long, StaffAttendanceStatus>,
    val classNames: Map<Long, String>,
    val streamNames: Map<Long, String>,
    val sectionNames: Map<Long, String>,
    private val examSchedule: List<ExamScheduleEntity>,
    private val subjectNames: Map<Long, String>,
    val checkIn: StaffTools.CheckInSettings,
    val records: List<StaffAttendanceEntity>,
) {
    /**
     * If two staff rows share an id, the later one's name wins.
     */
    val staffNames: Map<Long, String> = staff.associate { it.id to it.name }

    /**
     * Active staff who teach on [day] but have no attendance record, once the
     * check-in alert time has passed (and the feature is on). Sorted by name.
     */
    fun notCheckedIn(day: Int, nowMin: Int): List<StaffEntity> {
        // When alertAt gives no minute value, no one is reported, whatever the time.
        val alert = StaffTools.clockMin(checkIn.alertAt) ?: return emptyList()
        if (!checkIn.enabled || nowMin < alert) return emptyList()
        // Deleted entries are skipped; the set keeps each teacher once however many periods they
        // teach that day.
        val teaching = entries.filter { !it.isDeleted && it.day == day }
            .flatMap { it.teachers() }.toSet()
        // Any record in records counts as checked in; this method does not filter records by day.
        val marked = records.map { it.staffId }.toSet()
        return staff.filter {
            it.isActive && !it.isDeleted &&
                it.id in teaching && it.id !in marked
        }.sortedBy { it.name.lowercase() }
    }

    /**
     * A date-specific clock replaces the default clock for that date only.
     */
    fun clockOn(date: String) = specialClocks[date] ?: clock

    /** The subjects being examined on [date], or null if no exam that day. */
    fun examFor(date: String, classId: Long, streamId: Long): String? =
        ExamDays.subjectsOn(examSchedule, subjectNames, date, classId, streamId)

    /** True for periods up to the last exam period on [date], for a group whose day has an exam. */
    fun isExamPeriod(date: String, classId: Long, streamId: Long, sectionId: Long, period: Int): Boolean {
        if (examFor(date, classId, streamId) == null) return false
        val lpe = ExamDays.lastExamPeriod(
            clockOn(date).forGroup(classId, streamId, sectionId))
        // Inclusive: if the last exam period is 3, period 3 is an exam period and period 4 is not.
        return period <= lpe
    }

    /**
     * Missing names are dropped, e.g. "XI", "Science", "A" gives "XI Science Sec A"; with none
     * known the result is empty.
     */
    fun label(classId: Long, streamId: Long, sectionId: Long): String =
        listOfNotNull(
            classNames[classId],
            streamNames[streamId],
            sectionNames[sectionId]?.let { "Sec $it" },
        ).joinToString(" ")
}
