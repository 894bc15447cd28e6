package com.sollelor.juniorcollege.util

import java.util.Random
import kotlin.math.abs
import org.json.JSONArray
import org.json.JSONObject

/**
 * The smart timetable builder. You tell it the layout (days, periods a day, any break) and, for every
 * group (a class, or a class–division), what to teach each week and who the subject's teacher is. It
 * returns the filled grids plus a clear list of anything it couldn't place and why.
 *
 * The rules it obeys: a teacher is never in two places, a family is never in two places (overlap as
 * judged by [TimetableClock]), and a class–subject never sits in adjacent periods of the same day.
 * On top of that it spreads each week's load evenly across the days and prefers earlier periods. It
 * never touches the database.
 */
object TimetableBuilder {

    data class Layout(val days: List<Int>, val periods: Map<Int, Int>, val breaks: List<Break>) {
        /**
         * A day not in the layout has 0 periods.
         */
        fun periodsOn(day: Int) = periods[day] ?: 0
    }

    data class Break(val after: Int, val label: String, val start: String, val end: String)

    /** A scheduled period the builder fills once per (day, period) in a group's grid. */
    data class Slot(val day: Int, val period: Int, val idx: Int, val start: Int? = null, val end: Int? = null) {
        fun window() = TimetableClock.Window(day, period, start, end)
    }

    data class Item(val subject: String, val count: Int, val teachers: List<Long>)

    /** One grid to fill: its key, the periods needed each week (with teacher), and the family for family-clash. */
    data class Group(
        val key: String,
        val label: String,
        val plan: List<Item>,
        val family: String,
        /** Explicit calendar slots for this grid. Null = the layout grid (a standard weekly timetable). */
        val slots: List<Slot>?,
    )

    /** One placed period in a group's grid: when it is, the subject and its teacher ids. */
    data class Cell(val day: Int, val period: Int, val idx: Int, val subject: String, val teachers: List<Long>)

    data class Result(
        val ok: Boolean,
        val cells: Map<String, Map<String, Cell>>,   // groupKey -> "day|period" -> cell
        val problems: List<String>,
    )

    /** Parse a layout JSON blob (days, per-day period count, breaks). */
    fun parseLayout(json: String?, periodCount: Int): Layout {
        /**
         * A null or malformed blob falls back to an empty object, so every field takes its
         * default.
         */
        val o = runCatching { JSONObject(json ?: "{}") }.getOrDefault(JSONObject())
        val arr = o.optJSONArray("days")
        /**
         * Only days 1..6 are kept, de-duplicated and sorted. A missing or empty array means all
         * six days.
         */
        val days = if (arr != null && arr.length() > 0)
            (0 until arr.length()).map { arr.optInt(it) }.filter { it in 1..6 }.distinct().sorted()
        else (1..6).toList()
        val per = o.optJSONObject("periods")
        /**
         * A day's count defaults to periodCount and is clamped to 0..periodCount.
         */
        val periods = days.associateWith { d ->
            (if (per != null && per.has(d.toString())) per.optInt(d.toString(), periodCount) else periodCount)
                .coerceIn(0, periodCount)
        }
        val brArr = o.optJSONArray("breaks") ?: JSONArray()
        val breaks = (0 until brArr.length()).mapNotNull { i ->
            val b = brArr.optJSONObject(i) ?: return@mapNotNull null
            val after = b.optInt("after", 0)
            // Breaks with a missing or non-positive "after" are dropped.
            if (after <= 0) return@mapNotNull null
            Break(after, b.optString("label", "Break"), b.optString("start", ""), b.optString("end", ""))
        }.sortedBy { it.after }
        return Layout(days, periods, breaks)
    }

    fun layoutJson(l: Layout): String {
        val o = JSONObject()
        o.put("days", JSONArray(l.days))
        val p = JSONObject(); l.days.forEach { p.put(it.toString(), l.periodsOn(it)) }
        o.put("periods", p)
        val br = JSONArray()
        l.breaks.forEach { br.put(JSONObject().put("after", it.after).put("label", it.label).put("start", it.start).put("end", it.end)) }
        o.put("breaks", br)
        return o.toString()
    }

    /** The flat list of slots for a layout: on each day, the first periodsOn(day) of the sorted period numbers. */
    fun slots(layout: Layout, periodNumbers: List<Int>): List<Slot> {
        val nums = periodNumbers.sorted()
        return layout.days.flatMap { d ->
            nums.take(layout.periodsOn(d)).mapIndexed { idx, p -> Slot(d, p, idx) }
        }
    }

    /**
     * Build the grids. [groups] each carry a plan. [busy] maps teacherId -> placed windows; [familyBusy]
     * maps familyKey -> windows. [maxPerDay] caps how often a subject repeats in one day. [seed] and a
     * few restarts give varied, balanced results.
     */
    fun build(
        groups: List<Group>,
        slots: List<Slot>,                 // default grid; a group may carry its own slots instead
        busy: Map<Long, List<TimetableClock.Window>> = emptyMap(),
        familyBusy: Map<String, List<TimetableClock.Window>> = emptyMap(),
        maxPerDay: Int = 2,
        seed: Int = 1,
        attempts: Int = 80,
    ): Result {
        /** Slots a group is scheduled over — its own calendar slots if it has them, else the layout grid. */
        fun slotsOf(g: Group): List<Slot> = g.slots ?: slots

        fun clash(list: List<TimetableClock.Window>?, w: TimetableClock.Window): Boolean =
            list != null && list.any { TimetableClock.overlap(it, w) }

        // Family clashes are keyed by family plus the trimmed, lower-cased subject, so only the
        // same subject within a family is kept apart.
        fun famKey(g: Group, subject: String): String =
            g.family + "|" + subject.trim().lowercase()

        data class Unplaced(val group: String, val subject: String, val missing: Int, val hasTeachers: Boolean)

        // Hard pre-check: a group cannot teach more periods than it has slots — reduce the plan instead.
        val over = groups.mapNotNull { g ->
            val need = g.plan.sumOf { it.count.coerceAtLeast(0) }
            val cap = slotsOf(g).size
            if (need > cap) "${g.label}: the plan has $need periods a week but there are only $cap — reduce some subjects." else null
        }
        // When any group is over capacity, no grid is built and only these messages come back.
        if (over.isNotEmpty()) return Result(false, emptyMap(), over)

        var best: Map<String, MutableMap<String, Cell>> = emptyMap()
        var bestUnplaced: List<Unplaced> = emptyList()
        var bestMissing = Int.MAX_VALUE

        for (attempt in 0 until attempts) {
            // Each attempt gets its own reproducible stream. Example: seed 1, attempt 2 gives 7919
            // + 209458 = 217377.
            val rnd = Random(seed * 7919L + attempt * 104729L)
            // Each attempt starts from fresh copies of the given windows, so locks added by a
            // failed attempt do not carry into the next.
            val lockTeacher = HashMap<Long, MutableList<TimetableClock.Window>>().apply { busy.forEach { (k, v) -> put(k, v.toMutableList()) } }
            val lockFamily = HashMap<String, MutableList<TimetableClock.Window>>().apply { familyBusy.forEach { (k, v) -> put(k, v.toMutableList()) } }
            val cells = groups.associate { it.key to LinkedHashMap<String, Cell>() }

            // How many periods every teacher already needs, across all groups — the busiest teachers'
            // subjects are placed first.
            val teacherLoad = HashMap<Long, Int>()
            groups.forEach { g -> g.plan.forEach { item -> item.teachers.forEach { teacherLoad[it] = (teacherLoad[it] ?: 0) + item.count } } }

            data class Job(val g: Group, val item: Item, val w: Double)
            val jobs = groups.flatMap { g ->
                g.plan.filter { it.count > 0 }.map { item ->
                    val busiest = item.teachers.maxOfOrNull { teacherLoad[it] ?: 0 } ?: 0
                    // Example: a busiest teacher needing 8 periods and an item of 5 gives 8*10 + 5
                    // = 85.
                    val difficulty = busiest * 10.0 + item.count
                    // Attempt 0 keeps the pure difficulty order. Later jitter stays below 6, so it
                    // only swaps jobs whose difficulties differ by less than 6 and never jumps a
                    // whole teacher-load step of 10.
                    Job(g, item, difficulty + if (attempt == 0) 0.0 else rnd.nextDouble() * 6)
                }
            }.sortedByDescending { it.w }

            // Indexed in step with jobs.
            val remaining = jobs.map { it.item.count }.toIntArray()

            // ROUND-ROBIN: place one period of every job per sweep, so one subject doesn't grab all
            // its periods before the others get any.
            var progressed = true
            // The loop stops after a full sweep that places nothing.
            while (progressed) {
                progressed = false
                for ((ji, job) in jobs.withIndex()) {
                    if (remaining[ji] <= 0) continue
                    val mine = cells.getValue(job.g.key)
                    val totalByDay = HashMap<Int, Int>()
                    val sameDayAt = HashMap<Int, MutableList<Int>>()
                    for (c in mine.values) {
                        totalByDay[c.day] = (totalByDay[c.day] ?: 0) + 1
                        if (c.subject == job.item.subject)
                            sameDayAt.getOrPut(c.day) { mutableListOf() }.add(c.idx)
                    }
                    // Score every free, allowed slot for this job and keep the lowest.
                    var pick: Slot? = null
                    var pickBest = Double.MAX_VALUE
                    for (s in slotsOf(job.g)) {
                        // Cell keys are "day|period", the same form used in Result.
                        if (mine.containsKey("${s.day}|${s.period}")) continue
                        val same = sameDayAt[s.day] ?: emptyList()
                        // The subject's periods on one day are capped at maxPerDay.
                        if (same.size >= maxPerDay) continue
                        // Adjacency is judged by idx, the slot's position within its day, not by
                        // period number, so two slots on either side of a break still count as
                        // running.
                        if (same.any { abs(it - s.idx) <= 1 }) continue
                        val w = s.window()
                        if (job.item.teachers.any { clash(lockTeacher[it], w) }) continue
                        if (clash(lockFamily[famKey(job.g, job.item.subject)], w)) continue
                        // The 100-per-copy term outweighs the others, so a day without this
                        // subject always wins. Next come a lighter day and an earlier slot.
                        // Example: idx 2 on a day holding 3 cells and no copy scores 3*4 + 2*5 =
                        // 22, plus under 2 of jitter.
                        val score = same.size * 100.0 + (totalByDay[s.day] ?: 0) * 4.0 + s.idx * 5.0 +
                            rnd.nextDouble() * 2
                        if (score < pickBest) { pickBest = score; pick = s }
                    }
                    val s = pick ?: continue
                    mine["${s.day}|${s.period}"] = Cell(s.day, s.period, s.idx, job.item.subject, job.item.teachers)
                    job.item.teachers.forEach { lockTeacher.getOrPut(it) { mutableListOf() }.add(s.window()) }
                    lockFamily.getOrPut(famKey(job.g, job.item.subject)) { mutableListOf() }.add(s.window())
                    remaining[ji]--
                    progressed = true
                }
            }

            val unplaced = jobs.mapIndexedNotNull { i, job ->
                if (remaining[i] > 0) Unplaced(job.g.label, job.item.subject, remaining[i], job.item.teachers.isNotEmpty()) else null
            }
            val missing = unplaced.sumOf { it.missing }
            // A strict comparison keeps the earliest attempt among equally good ones.
            if (missing < bestMissing) {
                bestMissing = missing
                best = cells
                bestUnplaced = unplaced
            }
            // A complete grid cannot be beaten, so the remaining attempts are skipped.
            if (missing == 0) break
        }

        val problems = bestUnplaced.map {
            "${it.group}: ${it.missing} period(s) of ${it.subject} could not be placed " +
                "(at most $maxPerDay a day, never two running${if (it.hasTeachers) ", and its teacher free" else ""})."
        }
        return Result(bestMissing == 0, best, problems)
    }

    /** A starter plan from subjects with default counts. */
    fun defaultPlan(subjects: List<Pair<String, String>>): List<Item> {
        val out = mutableListOf<Item>(); val seen = HashSet<String>()
        subjects.forEach { (name, category) ->
            val base = name.trim()
            // Every name starting with "MIL" folds into one "MIL" item, and duplicates are dropped
            // case-insensitively.
            val n = if (base.startsWith("MIL", ignoreCase = true)) "MIL" else base
            val key = n.lowercase()
            if (seen.add(key)) {
                // The "MIL" check runs first, so it gets 4 even if its name would match "english".
                val c = when {
                    n == "MIL" -> 4
                    n.contains("english", true) -> 5
                    category.equals("ELECTIVE", true) -> 4
                    else -> 5
                }
                out += Item(n, c, emptyList())
            }
        }
        // These two items are always appended, once each.
        out += Item("Writing", 1, emptyList()); out += Item("Remedial / Doubt clearing", 1, emptyList())
        return out
    }

}
