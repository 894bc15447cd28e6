package com.sollelor.juniorcollege.util

import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/**
 * Pure, deterministic logic for the admin office features: leave date
 * expansion, invigilation duty allocation, merit-certificate wording,
 * lesson-coverage aggregation and academic-session mapping.
 *
 * Everything here is computed in UTC, so date-only arithmetic is immune to
 * device-timezone or DST shifts.
 */
object OfficeLogic {

    /**
     * Returns null unless the trimmed input is exactly four, two and two digits. The result is
     * midnight UTC on that date.
     */
    fun parse(date: String): Calendar? {
        val m = Regex("^(\\d{4})-(\\d{2})-(\\d{2})$").find(date.trim()) ?: return null
        return Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply {
            // Clearing first zeroes the time fields. Without it, the current time-of-day would
            // leak in, and after() comparisons between parsed dates would be skewed.
            clear()
            set(m.groupValues[1].toInt(), m.groupValues[2].toInt() - 1, m.groupValues[3].toInt())
        }
    }

    /**
     * Zero-padded yyyy-MM-dd with ASCII digits, so these strings sort lexically in date order.
     * overlaps and coverage depend on that ordering.
     */
    fun fmt(c: Calendar): String =
        String.format(
            Locale.US, "%04d-%02d-%02d",
            c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
        )

    /**
     * The working dates covered by a leave: every calendar day from [from] to
     * [to] (inclusive) that is NOT a Sunday and NOT a declared holiday.
     * Returns an empty list for unparseable or inverted ranges. Capped to 366
     * days as a guard against bad data.
     */
    fun leaveDates(from: String, to: String, holidays: Set<String>): List<String> {
        val cur = parse(from) ?: return emptyList()
        val end = parse(to) ?: return emptyList()
        val out = ArrayList<String>()
        var guard = 0
        // The cap counts calendar days, Sundays and holidays included, not working days. An
        // inverted range fails the first check and yields an empty list.
        while (!cur.after(end) && guard++ < 366) {
            val d = fmt(cur)
            // Holiday entries only match if written in the same yyyy-MM-dd form that fmt produces.
            if (cur.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY && d !in holidays) out.add(d)
            cur.add(Calendar.DAY_OF_MONTH, 1)
        }
        return out
    }

    /** Whether two inclusive ISO-date ranges overlap. */
    fun overlaps(aFrom: String, aTo: String, bFrom: String, bTo: String): Boolean =
        aFrom <= bTo && bFrom <= aTo

    /**
     * One allocated invigilation seat. [missing] is non-zero when too few
     * staff were available to fill every seat, so the exact shortfall is
     * visible instead of a silent gap.
     */
    data class Duty(
        val date: String,
        val session: Int,
        val room: String,
        val staff: List<String>,
        val missing: Int,
    )

    /**
     * Fairly auto-allocate invigilators across exam sessions.
     *
     * For each date and session, each [rooms] seat gets [perRoom] distinct
     * staff. Within a single date-session no one serves twice, and anyone
     * marked [unavailable] (a "staffId|date" key) is skipped. Selection is
     * least-loaded first — fewest total duties in the run, then fewest on
     * this date, then name, then id — so the workload spreads evenly.
     * Deterministic for a given input.
     */
    fun invigilation(
        dates: List<String>,
        sessions: Int,
        rooms: List<String>,
        perRoom: Int,
        staff: List<Pair<Long, String>>,
        unavailable: Set<String>,
    ): Pair<List<Duty>, Map<Long, Int>> {
        /**
         * Every staff id starts at 0, so staff never picked still appear in the returned totals.
         */
        val total = staff.associate { it.first to 0 }.toMutableMap()
        val duties = mutableListOf<Duty>()
        for (date in dates) {
            // The per-date count resets for each date. It only breaks ties between staff with
            // equal run totals.
            val byDate = HashMap<Long, Int>()
            for (session in 1..sessions) {
                // This set is shared across all rooms of one session, so nobody is placed in two
                // rooms at once.
                val usedThisSession = HashSet<Long>()
                for (room in rooms) {
                    val assigned = mutableListOf<String>()
                    repeat(perRoom) {
                        val pick = staff
                            .filter { it.first !in usedThisSession && "${it.first}|$date" !in unavailable }
                            .minWithOrNull(
                                compareBy<Pair<Long, String>>(
                                    { total[it.first] ?: 0 },
                                    { byDate[it.first] ?: 0 },
                                    { it.second },
                                    { it.first },
                                )
                            )
                        // Null when everyone is already used this session or unavailable. The seat
                        // is then left short.
                        if (pick != null) {
                            usedThisSession.add(pick.first)
                            total[pick.first] = (total[pick.first] ?: 0) + 1
                            byDate[pick.first] = (byDate[pick.first] ?: 0) + 1
                            assigned.add(pick.second)
                        }
                    }
                    // For example, perRoom 2 with only one eligible person gives one name and
                    // missing 1.
                    duties.add(Duty(date, session, room, assigned, perRoom - assigned.size))
                }
            }
        }
        return duties to total
    }

    /**
     * Single source of the merit-certificate wording, parametrised by kind
     * ("PARTICIPATION" certifies attendance; any other kind names an award,
     * falling back to "a prize" when the award is blank).
     */
    fun meritText(
        kind: String,
        name: String,
        classLabel: String,
        award: String,
        event: String,
        date: String,
    ): String {
        val who = name.trim() + if (classLabel.isNotBlank()) " of $classLabel" else ""
        val what = event.trim() + if (date.isNotBlank()) " held on $date" else ""
        // The kind match is exact and case-sensitive. Anything else, including "participation",
        // gets the award wording.
        return if (kind == "PARTICIPATION")
            "This is to certify that $who participated in $what."
        else
            "This is to certify that $who has been awarded ${award.trim().ifBlank { "a prize" }} in $what."
    }

    data class LessonEntry(
        val date: String,
        val groupKey: String,
        val groupLabel: String,
        val subject: String,
        val topic: String,
    )

    /**
     * Per (class, subject) syllabus coverage: how many lessons were logged and
     * the most recent one. Entries are grouped by [LessonEntry.groupKey] plus
     * the trimmed, lower-cased subject, so two classes sharing a display name
     * are never merged. The displayed label and subject are taken from the row
     * with the latest date (date then topic on ties). Blank topics are ignored.
     */
    fun coverage(entries: List<LessonEntry>): List<Coverage> =
        entries.filter { it.topic.isNotBlank() }
            .groupBy { "${it.groupKey}|${it.subject.trim().lowercase()}" }
            .map { (_, rows) ->
                val last = rows.maxWithOrNull(compareBy({ it.date }, { it.topic }))!!
                // Label and subject casing come from the latest row. Rows whose subjects differ
                // only by case or spacing are still counted together.
                Coverage(last.groupLabel, last.subject.trim(), rows.size, last.date, last.topic.trim())
            }
            .sortedWith(compareBy({ it.groupLabel }, { it.subject }))

    data class Coverage(
        val groupLabel: String,
        val subject: String,
        val lessons: Int,
        val lastDate: String,
        val lastTopic: String,
    )

    // --- Academic session and board-report mapping --------------------------------
    // A session label ("2026-27") denotes the academic year 1 June → 31 May.

    /** Start and end (inclusive) ISO dates of an academic-session label, or null if invalid. */
    fun sessionRange(session: String): Pair<String, String>? {
        // Only the first year decides the range. The part after the separator just has to be 2–4
        // digits. For example, "2026-27" gives 2026-06-01 to 2027-05-31.
        val m = Regex("^(\\d{4})\\s*[-/]\\s*(\\d{2,4})$").find(session.trim()) ?: return null
        val startYear = m.groupValues[1].toInt()
        return "$startYear-06-01" to "${startYear + 1}-05-31"
    }

    /** Board "academic year" string for a session, e.g. "2026-27" → "2027"; "" if invalid. */
    fun boardYear(session: String): String = sessionRange(session)?.second?.take(4).orEmpty()

    /**
     * Tally values for a board report: blanks bucket to "Other", counts sorted descending by
     * count then alphabetically — a stable, deterministic breakdown.
     */
    fun countBy(values: List<String>): List<Pair<String, Int>> =
        values.map { it.trim().ifBlank { "Other" } }
            .groupingBy { it }
            .eachCount()
            .entries
            .sortedWith(compareByDescending<Map.Entry<String, Int>> { it.value }.thenBy { it.key })
            .map { it.key to it.value }

}
