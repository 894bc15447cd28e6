package com.sollelor.juniorcollege.util

import com.sollelor.juniorcollege.data.local.entity.ExamScheduleEntity

object ExamDays {

    /** Subjects being examined on [date] for a stream/class — from the schedule. */
    fun subjectsOn(
        schedule: List<ExamScheduleEntity>,
        subjectNames: Map<Long, String>,
        date: String,
        classId: Long,
        streamId: Long
    ): String? {
        // A null classId means the entry applies to every class in the stream. Unnamed subjects
        // become "Exam", and distinct collapses repeats.
        val names = schedule
            .filter { !it.isDeleted && it.examDate == date && it.streamId == streamId &&
                    (it.classId == null || it.classId == classId) }
            .map { subjectNames[it.subjectId] ?: "Exam" }
            .distinct()
            .joinToString(", ")
        // This returns null when nothing is scheduled that day.
        return names.ifBlank { null }
    }

    /**
     * The last period exams run for: the period after which the break whose label
     * contains "lunch" falls. Without a lunch break, the first half of the periods.
     */
    fun lastExamPeriod(clock: TimetableClock.ClassClock): Int {
        val lunch = clock.breaks.firstOrNull { it.label.contains("lunch", ignoreCase = true) }
        // Without a lunch break, 7 periods give 4 and 6 give 3.
        return lunch?.after ?: (clock.periods.size + 1) / 2
    }

    /**
     * End time (minutes) of the exam window for a class — the end of the lunch break
     * per the timetable. If there is no lunch break, falls back to the end of the
     * last exam period.
     */
    fun examEndsAt(clock: TimetableClock.ClassClock): Int? {
        val lunch = clock.breaks.firstOrNull { it.label.contains("lunch", ignoreCase = true) }
        return TimetableClock.toMin(lunch?.end)
            ?: clock.periods.getOrNull(lastExamPeriod(clock) - 1)?.e
    }
}
