package com.sollelor.juniorcollege.util

import com.sollelor.juniorcollege.data.local.dao.ExamMarkLine
import com.sollelor.juniorcollege.data.local.entity.AttendanceEntity
import com.sollelor.juniorcollege.data.local.entity.AttendanceStatus
import kotlin.math.abs

/** Pure win/recognition computations over already-entered marks & attendance. */
object AchievementEngine {

    /** Student ids with at least [minDays] distinct recorded days and zero absences. */
    fun fullAttendance(records: List<AttendanceEntity>, minDays: Int = 10): List<Long> =
        records.groupBy { it.studentId }
            .filter { (_, rs) ->
                rs.map { it.date }.distinct().size >= minDays &&
                    rs.none { it.status == AttendanceStatus.ABSENT }
            }
            .keys.toList()

    /** Obtained % of a student's exam lines; grace is ADDED to obtained, capped at the maximum. */
    fun percent(lines: List<ExamMarkLine>, grace: Double): Double? {
        val max = lines.sumOf { it.maxMarks }
        // A zero or negative total maximum returns null rather than dividing by it.
        if (max <= 0) return null
        // Absent lines add no marks, but their maximum still counts toward the total.
        val obtained = lines.filterNot { it.isAbsent }.sumOf { it.marks } + grace
        // Example: max 200, obtained 150, grace 5 gives 77.5; obtained 198 plus grace 5 caps at
        // 200, giving 100.
        return minOf(obtained, max) * 100 / max
    }

    /** Per group, ALL students sharing the top percent (ties kept). */
    fun toppers(
        pct: Map<String, Double>,
        groupOf: (String) -> String,
    ): List<Pair<String, Double>> =
        pct.entries.groupBy { groupOf(it.key) }.values.flatMap { rows ->
            val best = rows.maxOf { it.value }
            // Values within 0.005 of the best count as tied, so division rounding cannot drop a
            // co-topper; the best row always passes, so every group yields at least one.
            rows.filter { abs(it.value - best) < 0.005 }.map { it.key to it.value }
        }

    /**
     * Students whose value rose from [before] to [now] by at least [minRise], keeping the top
     * [perGroup] improvers per group. Each result is (id, before, now).
     */
    fun mostImproved(
        now: Map<Long, Double>,
        before: Map<Long, Double>,
        groupOf: (Long) -> String,
        minRise: Double = 5.0,
        perGroup: Int = 3,
    ): List<Triple<Long, Double, Double>> =
        now.mapNotNull { (id, p) -> before[id]?.let { Triple(id, it, p) } }
            .filter { it.third - it.second >= minRise }
            .groupBy { groupOf(it.first) }
            .values.flatMap { rows ->
                rows.sortedByDescending { it.third - it.second }.take(perGroup)
            }

    /** Whole percentage as "91%", keeping one decimal only when meaningful ("93.3%"). */
    fun pct(p: Double): String =
        if (p % 1.0 == 0.0) "%.0f%%".format(p) else "%.1f%%".format(p)
}
