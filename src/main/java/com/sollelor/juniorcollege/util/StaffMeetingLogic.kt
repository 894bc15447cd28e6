package com.sollelor.juniorcollege.util

import java.util.Calendar
import java.util.Locale

/** Staff meeting notice + minutes text. */
object StaffMeetingLogic {

    /** Next Saturday (ISO, yyyy-MM-dd) on/after [today]. Saturday only. */
    fun nextSaturday(today: Calendar): String {
        // Cloned so the caller's Calendar is not moved. A Saturday [today] is returned unchanged;
        // otherwise at most six days are added.
        val c = today.clone() as Calendar
        while (c.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY) c.add(Calendar.DAY_OF_MONTH, 1)
        // Calendar.MONTH is zero-based, hence the +1. Locale.US keeps the ISO date in ASCII
        // digits.
        return String.format(Locale.US, "%04d-%02d-%02d", c.get(Calendar.YEAR),
            c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH))
    }

    /** Splits free text (one item per line, optional leading bullets/numbers)
     *  into clean bullet items. Shared by the agenda and the minutes. */
    fun points(text: String): List<String> = text.lines()
        .map { it.trim().replace(Regex("^(\\d+[.)]|[-•*])\\s*"), "").trim() }
        .filter { it.isNotEmpty() }

    /** Renders the bullets as a clean numbered list (1. 2. 3. …) — used for
     *  both the agenda in the notice and the decisions in the minutes. */
    fun numbered(text: String): List<String> =
        points(text).mapIndexed { i, p -> "${i + 1}. $p" }

    fun notice(title: String, dateDisplay: String, time: String, venue: String, agenda: String): String {
        val b = StringBuilder()
        b.append(title.trim().ifBlank { "Staff meeting" }).append(" on ").append(dateDisplay)
        if (time.isNotBlank()) b.append(" at ").append(time.trim())
        if (venue.isNotBlank()) b.append(", ").append(venue.trim())
        b.append(".")
        val a = numbered(agenda)
        if (a.isNotEmpty()) b.append("\nAgenda:\n").append(a.joinToString("\n"))
        return b.toString()
    }

    fun minutesText(college: String, title: String, dateDisplay: String, time: String,
                    venue: String, agenda: String, present: List<String>,
                    absent: List<String>, minutes: String): String {
        val b = StringBuilder()
        b.appendLine("*${college.trim().uppercase()}*")
        b.appendLine("*${title.trim().ifBlank { "Staff meeting" }.uppercase()} — MINUTES*")
        b.appendLine("Date: $dateDisplay" + if (time.isNotBlank()) " · ${time.trim()}" else "")
        if (venue.isNotBlank()) b.appendLine("Venue: ${venue.trim()}")
        val a = numbered(agenda)
        if (a.isNotEmpty()) { b.appendLine(); b.appendLine("*Agenda*"); a.forEach { b.appendLine(it) } }
        // When only absentees are given, the Present line still appears, with "—" in place of
        // names.
        if (present.isNotEmpty() || absent.isNotEmpty()) {
            b.appendLine()
            b.appendLine("*Present (${present.size}):* ${present.joinToString(", ").ifBlank { "—" }}")
            if (absent.isNotEmpty()) b.appendLine("*Absent (${absent.size}):* ${absent.joinToString(", ")}")
        }
        val m = numbered(minutes)
        if (m.isNotEmpty()) { b.appendLine(); b.appendLine("*Decisions / minutes*"); m.forEach { b.appendLine(it) } }
        // Drops the trailing newline left by the last appendLine.
        return b.toString().trimEnd()
    }
}
