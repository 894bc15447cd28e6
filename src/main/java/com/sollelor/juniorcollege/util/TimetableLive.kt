package com.sollelor.juniorcollege.util

import com.sollelor.juniorcollege.data.local.entity.StaffAttendanceStatus
import com.sollelor.juniorcollege.data.local.entity.SubstitutionEntity
import com.sollelor.juniorcollege.data.local.entity.TimetableEntryEntity
import java.util.Calendar

/**
 * The timetable right now: for each class group what is on at this minute, what comes next,
 * and the periods (now or next) whose teacher is away with nobody covering. Minutes are minutes
 * of the day, as [TimetableClock.toMin] gives them for bell times.
 */
object TimetableLive {

    /** A class group's state now; OFF before its first period, between bells or after the last. */
    enum class State { CLASS, BREAK, EXAM, FREE, OFF }

    /** A period ([now] or next) whose teacher is away; [notCheckedIn] when they simply have not checked in. */
    data class Need(
        val entry: TimetableEntryEntity,
        val absentId: Long,
        val reason: StaffAttendanceStatus,
        val now: Boolean,
        val notCheckedIn: Boolean,
    )

    /** One class group: its [label], the current period's [time], [subject] and [teachers], the [next] line. */
    data class Row(
        val label: String,
        val time: String,
        val subject: String,
        val teachers: String,
        val next: String,
        val state: State,
        val needs: List<Need>,
    )

    /** Timetable day of [now]: 1 (Monday) … 6 (Saturday), 7 on Sunday. */
    fun today(now: Calendar = Calendar.getInstance()): Int = (now.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1

    fun nowMinutes(now: Calendar = Calendar.getInstance()): Int = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE)

    /** College hours: 7:00 to 19:00, the span bell times are read in. */
    fun inCollegeHours(nowMin: Int): Boolean = nowMin in 7 * 60 until 19 * 60

    /**
     * One row per class group taught on [day], by label. A group with an exam on [date]
     * ([examFor] gives its subjects) shows the exam; otherwise the period running at [nowMin]
     * with today's substitute in place of an absent teacher.
     */
    fun rows(
        entries: List<TimetableEntryEntity>, subs: List<SubstitutionEntity>, clock: TimetableClock.Clock,
        day: Int, nowMin: Int, date: String, staffNames: Map<Long, String>,
        label: (Long, Long, Long) -> String, status: Map<Long, StaffAttendanceStatus>,
        notCheckedIn: Set<Long>, examFor: (Long, Long) -> String?,
    ): List<Row> {
        val todaysSubs = subs.filter { !it.isDeleted && it.date == date }
        return entries.filter { !it.isDeleted && it.day == day }
            .groupBy { Triple(it.classId, it.streamId, it.sectionId) }
            .map { (g, es) ->
                val (c, st, sec) = g
                val cc = clock.forGroup(c, st, sec)
                val byPeriod = es.associateBy { it.period }
                val current = cc.periods.firstOrNull { p -> p.s != null && p.e != null && nowMin >= p.s!! && nowMin < p.e!! }
                val next = cc.periods.firstOrNull { p -> p.s != null && p.s!! > nowMin && byPeriod[p.n] != null }
                fun sub(e: TimetableEntryEntity) = todaysSubs.firstOrNull {
                    it.period == e.period && it.classId == e.classId && it.streamId == e.streamId && it.sectionId == e.sectionId
                }
                fun teachers(e: TimetableEntryEntity): String = sub(e)?.let { s ->
                    "${staffNames[s.substituteStaffId] ?: "?"} (cover)"
                } ?: e.teachers().joinToString(", ") { staffNames[it] ?: "?" }
                fun needOf(e: TimetableEntryEntity, now: Boolean): Need? {
                    if (sub(e) != null) return null
                    val ts = e.teachers()
                    if (ts.isEmpty()) return null
                    // Away when every teacher of the period is marked absent or on leave, or has not checked in.
                    val away = ts.filter { status[it] == StaffAttendanceStatus.ABSENT || status[it] == StaffAttendanceStatus.LEAVE || (status[it] == null && it in notCheckedIn) }
                    if (away.size < ts.size) return null
                    val t = away.first()
                    return Need(e, t, status[t] ?: StaffAttendanceStatus.ABSENT, now, status[t] == null)
                }
                val exam = examFor(c, st)
                val currentEntry = current?.let { byPeriod[it.n] }
                val brk = cc.breaks.firstOrNull { b ->
                    val s = TimetableClock.toMin(b.start); val e = TimetableClock.toMin(b.end)
                    s != null && e != null && nowMin >= s && nowMin < e
                }
                val state = when {
                    exam != null -> State.EXAM
                    currentEntry != null -> State.CLASS
                    brk != null -> State.BREAK
                    current != null -> State.FREE
                    else -> State.OFF
                }
                Row(
                    label = label(c, st, sec),
                    time = when (state) {
                        State.BREAK -> listOf(brk!!.start, brk.end).filter { it.isNotBlank() }.joinToString("–")
                        State.CLASS, State.FREE -> "P${current!!.n} ${current.label()}".trim()
                        else -> ""
                    },
                    subject = when (state) {
                        State.EXAM -> "Exam: $exam"
                        State.CLASS -> currentEntry!!.subject.ifBlank { "Class" }
                        State.BREAK -> brk!!.label.ifBlank { "Break" }
                        State.FREE -> "Free period"
                        State.OFF -> if (next != null) "Not started" else "Classes over"
                    },
                    teachers = if (state == State.CLASS) teachers(currentEntry!!) else "",
                    next = if (exam != null || next == null) "" else {
                        val ne = byPeriod.getValue(next.n)
                        "Next: P${next.n} ${ne.subject}".trim() + (if (next.start.isNotBlank()) " at ${next.start}" else "")
                    },
                    state = state,
                    needs = if (exam != null) emptyList() else listOfNotNull(
                        currentEntry?.let { needOf(it, true) },
                        next?.let { needOf(byPeriod.getValue(it.n), false) },
                    ),
                )
            }.sortedBy { it.label }
    }
}
