package com.sollelor.juniorcollege.util

/**
 * A student's academic year is the session of admission ("2024-25"); the course takes two
 * sessions, first year then second year.
 */
object AcademicSession {

    /**
     * First and last year of the two-year course that starts in session [yearLabel]:
     * "2024-25" gives ("2024", "2026"). Null when the label does not start with a year.
     */
    fun courseSpan(yearLabel: String): Pair<String, String>? {
        val start = startYear(yearLabel) ?: return null
        return start.toString() to (start + 2).toString()
    }

    /**
     * The session a student admitted in [yearLabel] is studying in: the same session for a
     * first-year class, the next one for a second-year class ("2nd Year", "Second Year", "XII"),
     * so ("2024-25", "2nd Year") gives "2025-26". A label without a year is returned as it is.
     */
    fun forStudent(yearLabel: String, className: String): String {
        val start = startYear(yearLabel) ?: return yearLabel
        val c = className.trim()
        val second = c.contains("second", true) || c.contains("2nd", true) || c.equals("XII", true)
        val s = if (second) start + 1 else start
        return "$s-${((s + 1) % 100).toString().padStart(2, '0')}"
    }

    private fun startYear(label: String): Int? =
        Regex("^\\s*(\\d{4})").find(label)?.groupValues?.get(1)?.toInt()
}
