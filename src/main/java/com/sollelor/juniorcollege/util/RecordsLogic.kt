package com.sollelor.juniorcollege.util

import com.sollelor.juniorcollege.data.local.entity.ScholarshipEntity
import com.sollelor.juniorcollege.data.local.entity.ScholarshipStatus

/**
 * SCHOLARSHIP LEDGER RULES (pure).
 *
 *  - A session is derived "YYYY-YY" from an admission date; it starts in June, so a
 *    new session opens on its own in June.
 *  - A scholarship record always carries its session. If the record's session is not
 *    the one asked for, the student shows as NOT_APPLIED, so no yearly reset is needed.
 */
object RecordsLogic {

    /** Admission session for a date ("yyyy-MM-dd" → "YYYY-YY"); sessions start in June. */
    fun sessionFor(date: String): String {
        // Returns "" when the year or month is not numeric; the month is read from positions 6–7,
        // so it assumes "yyyy-MM".
        val y = date.take(4).toIntOrNull() ?: return ""
        val m = date.drop(5).take(2).toIntOrNull() ?: return ""
        // June and later open the session starting that year; earlier months belong to the
        // previous one, so "2025-03-10" gives "2024-25" and "2025-06-01" gives "2025-26".
        val start = if (m >= 6) y else y - 1
        // The second year keeps only two digits, so start 2008 gives "2008-09" and start 2099
        // gives "2099-00".
        return "$start-${((start + 1) % 100).toString().padStart(2, '0')}"
    }

    /**
     * The status to show for a student in [session]. A record counts only if it is
     * for the same session — otherwise the student is due to apply again.
     */
    fun effectiveStatus(record: ScholarshipEntity?, session: String): String =
        if (record != null && record.session == session && record.status.isNotBlank()) record.status
        else "NOT_APPLIED"

    /**
     * Counts per status over [studentIds] for [session] (records keyed by studentId).
     * Every ScholarshipStatus key is present (zero where no one is).
     */
    fun statusCounts(
        studentIds: List<Long>,
        records: Map<Long, ScholarshipEntity>,
        session: String
    ): Map<String, Int> {
        val counts = linkedMapOf<String, Int>()
        ScholarshipStatus.ALL.forEach { counts[it] = 0 }
        studentIds.forEach { id ->
            val s = effectiveStatus(records[id], session)
            // A status not in ScholarshipStatus.ALL gets its own key, added after the preset ones.
            counts[s] = (counts[s] ?: 0) + 1
        }
        return counts
    }

    /**
     * Expected passing year derived from a session string: "2025-26" → "2026".
     * Accepts either a hyphen ("2025-26") or slash ("2025/26") between the years.
     * Returns "" if the session doesn't match a recognisable pattern.
     */
    fun passingYearFromSession(session: String): String {
        val m = Regex("""^(\d{4})\s*[-/]\s*(\d{2,4})$""").find(session.trim()) ?: return ""
        // Only the first year counts; the second is never checked, so "2025/2030" still gives
        // "2026".
        val startYear = m.groupValues[1].toInt()
        return (startYear + 1).toString()
    }

    /**
     * Top [max] distinct values from a list of raw values. De-duplicates case-
     * insensitively ("wagholi"/"Wagholi"/"WAGHOLI" count once) and keeps the most
     * common spelling for display. Blank values are ignored. Sorted by count desc,
     * then name asc, and truncated to [max].
     */
    fun topCounts(values: List<String>, max: Int = 5): List<Pair<String, Int>> =
        values.map { it.trim() }
            .filter { it.isNotEmpty() }
            .groupBy { it.lowercase() }
            .map { (_, spellings) ->
                // Display the most common spelling for this value.
                val shown = spellings.groupingBy { it }.eachCount()
                    .entries.sortedWith(compareByDescending<Map.Entry<String, Int>> { it.value }
                        .thenBy { it.key })
                    .first().key
                // The count covers every spelling, so ["Wagholi", "wagholi", "Wagholi"] gives
                // ("Wagholi", 3).
                shown to spellings.size
            }
            .sortedWith(compareByDescending<Pair<String, Int>> { it.second }.thenBy { it.first.lowercase() })
            .take(max)
}
