package com.sollelor.juniorcollege.util

import com.sollelor.juniorcollege.data.local.entity.AttendanceEntity
import com.sollelor.juniorcollege.data.local.entity.AttendanceStatus
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/** Students absent on several attendance days in a row, up to their latest marked day. */
object AbsenceStreaks {

    /** Absent on [days] marked days in a row, the latest of them [lastDate]. */
    data class Streak(val days: Int, val lastDate: String)

    /** A run this long or longer counts. */
    const val MIN_DAYS = 3

    /** The yyyy-MM-dd date [n] days before today (0 = today). */
    fun daysAgo(n: Int): String {
        val c = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -n) }
        return SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.time)
    }

    /**
     * Student id → streak, for each student whose latest [MIN_DAYS] or more marked days are all
     * absences. Days without a mark (Sundays, holidays) do not break a run; a present day does.
     */
    fun compute(records: List<AttendanceEntity>): Map<Long, Streak> =
        records.groupBy { it.studentId }.mapNotNull { (id, rs) ->
            // One mark per day; the latest record of a day wins.
            val byDay = rs.groupBy { it.date }.mapValues { (_, d) -> d.maxBy { it.updatedAt }.status }
            val run = byDay.keys.sortedDescending().takeWhile { byDay[it] == AttendanceStatus.ABSENT }
            if (run.size >= MIN_DAYS) id to Streak(run.size, run.first()) else null
        }.toMap()
}
