package com.sollelor.juniorcollege.ui.screens.timetable

import com.sollelor.juniorcollege.data.local.entity.ClassEntity
import com.sollelor.juniorcollege.data.local.entity.ExamScheduleEntity
import com.sollelor.juniorcollege.data.local.entity.SectionEntity
import com.sollelor.juniorcollege.data.local.entity.StaffAttendanceStatus
import com.sollelor.juniorcollege.data.local.entity.StaffEntity
import com.sollelor.juniorcollege.data.local.entity.StreamEntity
import com.sollelor.juniorcollege.data.local.entity.SubjectEntity
import com.sollelor.juniorcollege.data.local.entity.TimetableEntryEntity
import com.sollelor.juniorcollege.data.local.entity.TimetablePeriodEntity
import com.sollelor.juniorcollege.util.ExamDays
import com.sollelor.juniorcollege.util.TimetableBuilder
import com.sollelor.juniorcollege.util.TimetableClock

/** Everything the timetable editors work with, plus lookups derived from it. */
class TtData(
    val periods: List<TimetablePeriodEntity>,
    val entries: List<TimetableEntryEntity>,
    val subs: List<SubjectEntity>,
    val staff: List<StaffEntity>,
    val classes: List<ClassEntity>,
    val streams: List<StreamEntity>,
    private val sections: List<SectionEntity>,
    val staffStatus: Map<Long, StaffAttendanceStatus>,
    val date: String,
    val layout: TimetableBuilder.Layout,
    val groups: List<TtGroup>,
    private val bells: Map<String, TimetableClock.Bells>,
    val special: Map<String, TimetableClock.Special>,
    val holidays: Map<String, String>,
    val examSchedule: List<ExamScheduleEntity>,
    private val subjectNames: Map<Long, String>,
) {
    val activeStaff = staff.filter { it.isActive && !it.isDeleted }
    val classNames = classes.associate { it.id to it.name }
    val streamNames = streams.associate { it.id to it.name }
    val sectionNames = sections.associate { it.id to it.name }
    val staffNames = staff.associate { it.id to it.name }
    val periodNumbers = periods.map { it.number }

    /** The regular bell clock. */
    val clock = TimetableClock.Clock(
        periods, layout, bells, classNames, streamNames, sectionNames
    )

    /**
     * The clock for [date]: built from that date's special bells if it has a
     * special schedule (cached per date), otherwise the regular clock.
     */
    fun clockOn(date: String): TimetableClock.Clock {
        // Dates without a special schedule share the regular clock and never get a cache entry.
        val s = special[date] ?: return clock
        return dateClocks.getOrPut(date) {
            TimetableClock.Clock(
                periods, layout, bells, classNames, streamNames, sectionNames, s.bells
            )
        }
    }

    /**
     * Filled only by clockOn, after construction, so its position after clockOn is safe; entries
     * live as long as this TtData.
     */
    private val dateClocks = HashMap<String, TimetableClock.Clock>()

    /** The regular clock for one class/stream/section group. */
    fun clockOf(classId: Long, streamId: Long, sectionId: Long) =
        clock.forGroup(classId, streamId, sectionId)

    /** Teacher clashes across all entries, and the entries involved in them. */
    val clashes by lazy { TimetableClock.teacherClashes(entries, clock) }
    val clashEntries by lazy { clashes.flatMap { listOf(it.a, it.b) }.toSet() }

    /** The exam subjects on [date] for a class/stream, or null if there is none. */
    fun examOn(date: String, classId: Long, streamId: Long): String? =
        ExamDays.subjectsOn(examSchedule, subjectNames, date, classId, streamId)

    /** Whether [period] on [date] falls within the group's exam. */
    fun isExamPeriod(
        date: String, classId: Long, streamId: Long, sectionId: Long, period: Int
    ): Boolean =
        examOn(date, classId, streamId) != null &&
            period <= ExamDays.lastExamPeriod(clockOn(date).forGroup(classId, streamId, sectionId))

    /** The entry's period time in parentheses, or empty if it has none. */
    fun entryTime(e: TimetableEntryEntity): String {
        // Uses the regular clock, not any special bells for a particular date.
        val t = clockOf(e.classId, e.streamId, e.sectionId).time(e.period)
        return if (t.isBlank()) "" else " ($t)"
    }

    /**
     * Missing names are skipped, so a class "XI", stream "Science" and section "A" give "XI
     * Science Sec A", and an unknown section gives "XI Science".
     */
    fun group(classId: Long, streamId: Long, sectionId: Long) =
        listOfNotNull(classNames[classId], streamNames[streamId],
            sectionNames[sectionId]?.let { "Sec $it" })
            .joinToString(" ")

    /** A group's display label: class, stream and section. */
    fun label(g: TtGroup) = group(g.classId, g.streamId, g.sectionId)

    /** The period's time from [c] in parentheses, or empty if it has none. */
    fun periodTime(number: Int, c: TimetableClock.ClassClock): String {
        val t = c.time(number)
        return if (t.isBlank()) "" else " ($t)"
    }

    /** Active staff, those who teach this class/stream first, then by name. */
    fun staffFor(classId: Long, streamId: Long): List<StaffEntity> {
        // Staff class lists are matched against "class stream", compared trimmed and in lower
        // case; without a stream name only the class name is used.
        val name = listOfNotNull(classNames[classId], streamNames[streamId])
            .joinToString(" ").trim().lowercase()
        return activeStaff.sortedWith(
            compareBy<StaffEntity> {
                // Matching staff get key 0 so they sort ahead of the rest; ties within each half
                // go by name.
                if (it.classList().any { c -> c.trim().lowercase() == name }) 0 else 1
            }.thenBy { it.name.lowercase() }
        )
    }

    /**
     * Uses the same name match as staffFor, so both must change together.
     */
    fun teachesHere(s: StaffEntity, classId: Long, streamId: Long): Boolean {
        val name = listOfNotNull(classNames[classId], streamNames[streamId])
            .joinToString(" ").trim().lowercase()
        return s.classList().any { it.trim().lowercase() == name }
    }

    /** The entry's teachers' first names, comma-separated, SS teachers marked "(SS)". */
    fun firstNames(e: TimetableEntryEntity): String {
        val ss = e.ssTeachers()
        // Teacher ids with no staff name are dropped; names come from all staff, inactive or
        // deleted included.
        return e.teachers().mapNotNull { id ->
            staffNames[id]?.let {
                // A name without a space is used whole.
                val f = it.substringBefore(' ')
                if (id in ss) "$f (SS)" else f
            }
        }.joinToString(", ")
    }
}
