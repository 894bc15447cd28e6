package com.sollelor.juniorcollege.util

import com.sollelor.juniorcollege.data.local.entity.StaffAttendanceStatus
import com.sollelor.juniorcollege.data.local.entity.StaffEntity
import com.sollelor.juniorcollege.data.local.entity.SubstitutionEntity
import com.sollelor.juniorcollege.data.local.entity.TimetableEntryEntity
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Cover for absent teachers: which periods of a date need a substitute, who is free to take
 * them (fewest covers this month first), a whole-day cover plan, and how many periods of each
 * subject are left. Timetable days are 1 (Monday) to 6 (Saturday); dates are yyyy-MM-dd.
 */
object TimetableLogic {

    val DAY_LABELS = listOf("Mon", "Tue", "Wed", "Thu", "Fri", "Sat")

    /**
     * A period whose teacher is away on the date. [reason] is the teacher's attendance; the
     * [substitution] already assigned for it, or null while nobody covers it.
     */
    data class CoverNeed(
        val entry: TimetableEntryEntity,
        val absentStaffId: Long,
        val reason: StaffAttendanceStatus,
        val substitution: SubstitutionEntity?,
    )

    /** Free to take the period, teaching at that time, or away that day (in this order). */
    enum class Availability { FREE, BUSY, AWAY }

    /**
     * One teacher at the time of a need: [loadToday] periods taught or covered that day,
     * [attendanceMarked] when the day's attendance has them, [where] the class they are in
     * when busy ("absent" / "on leave" when away).
     */
    data class StaffSlot(
        val staff: StaffEntity,
        val availability: Availability,
        val loadToday: Int,
        val attendanceMarked: Boolean,
        val where: String,
    )

    /** Periods of [subject] a week and left from a date on. */
    data class PeriodsLeft(val subject: String, val perWeek: Int, val left: Int)

    /** Timetable day (1 = Monday … 7 = Sunday) of a yyyy-MM-dd date; 0 when it can't be read. */
    fun dayOf(date: String): Int {
        val d = runCatching { SimpleDateFormat("yyyy-MM-dd", Locale.US).apply { isLenient = false }.parse(date) }.getOrNull() ?: return 0
        val c = Calendar.getInstance().apply { time = d }
        return (c.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1
    }

    /**
     * Where a section has its own entry at a class-stream's day and period, the whole-class
     * entry (section 0) at that slot is superseded and dropped. Deleted rows are kept.
     */
    fun dropSuperseded(rows: List<TimetableEntryEntity>): List<TimetableEntryEntity> {
        val sectioned = rows.filter { !it.isDeleted && it.sectionId != 0L }
            .map { listOf(it.classId, it.streamId, it.day.toLong(), it.period.toLong()) }.toSet()
        return rows.filterNot {
            !it.isDeleted && it.sectionId == 0L && listOf(it.classId, it.streamId, it.day.toLong(), it.period.toLong()) in sectioned
        }
    }

    /**
     * Periods on [date] whose teachers are all away (absent or on leave in [status]), with the
     * substitution already assigned, if any. Ordered by period, class, stream.
     */
    fun coverNeeds(
        entries: List<TimetableEntryEntity>, date: String,
        status: Map<Long, StaffAttendanceStatus>, subs: List<SubstitutionEntity>,
    ): List<CoverNeed> {
        val day = dayOf(date)
        val todays = subs.filter { !it.isDeleted && it.date == date }
        return entries.filter { !it.isDeleted && it.day == day }.mapNotNull { e ->
            val teachers = e.teachers()
            if (teachers.isEmpty() || teachers.any { !away(status[it]) }) return@mapNotNull null
            val sub = todays.firstOrNull {
                it.period == e.period && it.classId == e.classId && it.streamId == e.streamId && it.sectionId == e.sectionId
            }
            CoverNeed(e, teachers.first(), status.getValue(teachers.first()), sub)
        }.sortedWith(CoverNeedPeriod.thenComparing(CoverNeedClassId).thenComparing(CoverNeedStreamId))
    }

    /** How many periods of [date] need a cover that nobody has been given yet. */
    fun uncoveredCount(
        entries: List<TimetableEntryEntity>, date: String,
        status: Map<Long, StaffAttendanceStatus>, subs: List<SubstitutionEntity>,
    ): Int = coverNeeds(entries, date, status, subs).count { it.substitution == null }

    /** Covers taken by each teacher in the month of [date] (teacher id → count). */
    fun coversInMonth(subs: List<SubstitutionEntity>, date: String): Map<Long, Int> =
        SubstitutionGrouping(subs.filter { !it.isDeleted && it.date.take(7) == date.take(7) })
            .eachCount().mapNotNull { (id, n) -> id?.let { it to n } }.toMap()

    /**
     * Every active teacher at the time of [need] on [date]: free ones first, then busy, then away;
     * each group by fewest periods that day, then name. The absent teacher is left out.
     */
    fun availability(
        need: CoverNeed, date: String, staff: List<StaffEntity>, entries: List<TimetableEntryEntity>,
        subs: List<SubstitutionEntity>, status: Map<Long, StaffAttendanceStatus>,
        classNames: Map<Long, String>, streamNames: Map<Long, String>, sectionNames: Map<Long, String>,
        clock: TimetableClock.Clock,
    ): List<StaffSlot> {
        val day = need.entry.day
        val window = clock.win(need.entry)
        val todaysSubs = subs.filter { !it.isDeleted && it.date == date }
        fun label(c: Long, s: Long, sec: Long) = listOfNotNull(classNames[c], streamNames[s], sectionNames[sec]?.let { "Sec $it" }).joinToString(" ")
        // A period handed to a substitute today is no longer its own teacher's.
        fun coveredByOther(e: TimetableEntryEntity) = todaysSubs.any {
            it.period == e.period && it.classId == e.classId && it.streamId == e.streamId && it.sectionId == e.sectionId
        }
        return staff.filter { it.isActive && !it.isDeleted && it.id != need.absentStaffId }.map { t ->
            val own = entries.filter { !it.isDeleted && it.day == day && t.id in it.teachers() && !coveredByOther(it) }
            val covering = todaysSubs.filter { it.substituteStaffId == t.id }
            val busyIn = own.firstOrNull { TimetableClock.overlap(clock.win(it), window) }
                ?.let { label(it.classId, it.streamId, it.sectionId) }
                ?: covering.firstOrNull { TimetableClock.overlap(clock.win(day, it.period, it.classId, it.streamId, it.sectionId), window) }
                    ?.let { label(it.classId, it.streamId, it.sectionId) }
            val s = status[t.id]
            val availability = when {
                away(s) -> Availability.AWAY
                busyIn != null -> Availability.BUSY
                else -> Availability.FREE
            }
            val where = when {
                s == StaffAttendanceStatus.LEAVE -> "on leave"
                s == StaffAttendanceStatus.ABSENT -> "absent"
                else -> busyIn.orEmpty()
            }
            StaffSlot(t, availability, own.size + covering.size, s != null, where)
        }.sortedWith(AvailabilityOrdinal.thenComparing(AvailabilityLoadToday).thenComparing(AvailabilityStaffName))
    }

    /** The teachers free for [need], fewest covers this month ([fairness]) first, then fewest periods that day, then name. */
    fun candidatesFor(
        need: CoverNeed, date: String, staff: List<StaffEntity>, entries: List<TimetableEntryEntity>,
        subs: List<SubstitutionEntity>, status: Map<Long, StaffAttendanceStatus>,
        classNames: Map<Long, String>, streamNames: Map<Long, String>, sectionNames: Map<Long, String>,
        clock: TimetableClock.Clock, fairness: Map<Long, Int>,
    ): List<StaffSlot> =
        availability(need, date, staff, entries, subs, status, classNames, streamNames, sectionNames, clock)
            .filter { it.availability == Availability.FREE }
            .sortedWith(CandidateFairness(fairness).thenComparing(CandidateLoadToday).thenComparing(CandidateStaffName))

    /**
     * A cover teacher for each of [needs] that has none yet, taken in the order of the day: the
     * first candidate each time, counting every cover handed out, so the work spreads and nobody
     * gets two classes at once. A need nobody is free for is paired with null.
     */
    fun planCover(
        needs: List<CoverNeed>, date: String, staff: List<StaffEntity>, entries: List<TimetableEntryEntity>,
        subs: List<SubstitutionEntity>, status: Map<Long, StaffAttendanceStatus>,
        classNames: Map<Long, String>, streamNames: Map<Long, String>, sectionNames: Map<Long, String>,
        clock: TimetableClock.Clock,
    ): List<Pair<CoverNeed, StaffEntity?>> {
        val planned = subs.toMutableList()
        val fairness = coversInMonth(subs, date).toMutableMap()
        return needs.filter { it.substitution == null }
            .sortedWith(PlanCoverStart(clock).thenComparing(PlanCoverPeriod))
            .map { n ->
                val pick = candidatesFor(n, date, staff, entries, planned, status, classNames, streamNames, sectionNames, clock, fairness)
                    .firstOrNull()?.staff
                if (pick != null) {
                    val e = n.entry
                    planned += SubstitutionEntity(date = date, period = e.period, classId = e.classId, streamId = e.streamId,
                        originalStaffId = n.absentStaffId, substituteStaffId = pick.id, sectionId = e.sectionId)
                    fairness[pick.id] = (fairness[pick.id] ?: 0) + 1
                }
                n to pick
            }
    }

    /**
     * For one class's timetable [entries]: each subject's periods a week and the periods left
     * on the class days from [from] to [to] (inclusive; [days] of the week, not in [holidays]).
     * Most periods left first.
     */
    fun periodsLeft(
        entries: List<TimetableEntryEntity>, from: String, to: String, days: List<Int>, holidays: Set<String>,
    ): List<PeriodsLeft> {
        val live = entries.filter { !it.isDeleted && it.subject.isNotBlank() }
        val fmt = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        val dayCount = IntArray(8)
        val c = Calendar.getInstance().apply { time = runCatching { fmt.parse(from) }.getOrNull() ?: return emptyList() }
        while (true) {
            val d = fmt.format(c.time)
            if (d > to) break
            val day = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1
            if (day in days && d !in holidays) dayCount[day]++
            c.add(Calendar.DAY_OF_MONTH, 1)
        }
        return live.groupBy { it.subjectOf(null) }.map { (subject, es) ->
            PeriodsLeft(subject, es.size, es.sumOf { dayCount[it.day.coerceIn(0, 7)] })
        }.sortedByDescending { it.left }
    }

    private fun away(s: StaffAttendanceStatus?) = s == StaffAttendanceStatus.ABSENT || s == StaffAttendanceStatus.LEAVE
}
