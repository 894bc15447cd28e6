package com.sollelor.juniorcollege.util

import com.sollelor.juniorcollege.data.local.entity.TimetableEntryEntity
import com.sollelor.juniorcollege.data.local.entity.TimetablePeriodEntity
import org.json.JSONArray
import org.json.JSONObject

/** Pure timetable clock-time logic — per-class bells, [Clock], and clash checking. */
object TimetableClock {

    data class Bells(val periods: List<Pair<String, String>>, val breaks: List<TimetableBuilder.Break>)

    /** A labelled set of special bell timings ("Special timings" when no label is given). */
    data class Special(val label: String, val bells: Bells)

    /** Which period times a class runs on; falls back to the school-wide timings. */
    data class ClassClock(val own: Boolean, val periods: List<Period>, val breaks: List<TimetableBuilder.Break>) {
        /**
         * Returns "" for a period number this clock does not have.
         */
        fun time(n: Int): String = periods.getOrNull(n - 1)?.label().orEmpty()
    }

    class Clock(
        periods: List<TimetablePeriodEntity>,
        val layout: TimetableBuilder.Layout,
        val bells: Map<String, Bells>,
        val classNames: Map<Long, String>,
        val streamNames: Map<Long, String>,
        val sectionNames: Map<Long, String>,
        /**
         * When non-null, these special timings replace **every** class's own bells for the
         * entire timetable — period numbers + start/end times.
         */
        val special: Bells? = null,
    ) {
        val global: ClassClock = ClassClock(false, periods.sortedBy { it.number }.map { Period(it.number, it.startTime, it.endTime) }, layout.breaks)
        private val cache = HashMap<String, ClassClock>()  // key → ClassClock

        fun keyOf(classId: Long, streamId: Long, sectionId: Long) = key(
            classNames[classId], streamNames[streamId],
            if (sectionId == 0L) "" else sectionNames[sectionId],
        )

        fun forGroup(classId: Long, streamId: Long, sectionId: Long): ClassClock {
            val k = keyOf(classId, streamId, sectionId)
            // Special timings always win over everything else.
            special?.let { s ->
                return cache.getOrPut("special") { ClassClock(true, s.periods.mapIndexed { i, p -> Period(i + 1, p.first, p.second) }, s.breaks) }
            }
            // Entries are never evicted, so later changes to bells or names are not seen by this
            // Clock.
            return cache.getOrPut(k) {
                val own = bells[k]
                if (own == null) global
                else ClassClock(true, own.periods.mapIndexed { i, p -> Period(i + 1, p.first, p.second) }, own.breaks)
            }
        }

        /**
         * Highest period number allowed on [day]. Zero when [day] is not a working day;
         * unlimited with [special] timings or when the school runs all its periods that day.
         */
        fun dayLimit(day: Int): Int {
            if (day !in layout.days) return 0
            if (special != null) return Int.MAX_VALUE
            val school = layout.periodsOn(day)
            // Example: 8 school-wide periods with 5 on this day gives a limit of 5. When the
            // school runs all its periods, classes with more of their own bells keep every one.
            return if (school < global.periods.size) school else Int.MAX_VALUE
        }

        /** Whether period [n] exists in [clock] and falls within the [dayLimit] of [day]. */
        fun meets(clock: ClassClock, day: Int, n: Int): Boolean =
            n in 1..clock.periods.size && n <= dayLimit(day)

        fun win(e: TimetableEntryEntity): Window {
            val p = forGroup(e.classId, e.streamId, e.sectionId).periods.getOrNull(e.period - 1)
            // Times are null when the group's bells have no such period, so overlap falls back to
            // period numbers.
            return Window(e.day, e.period, p?.s, p?.e)
        }

        /** Window for a proposed cell (before an entry exists). */
        fun win(day: Int, period: Int, classId: Long, streamId: Long, sectionId: Long): Window {
            val p = forGroup(classId, streamId, sectionId).periods.getOrNull(period - 1)
            return Window(day, period, p?.s, p?.e)
        }

        fun slots(classId: Long, streamId: Long, sectionId: Long): List<TimetableBuilder.Slot> {
            val clock = forGroup(classId, streamId, sectionId)
            // The slot index restarts at 0 on each day and counts only the periods kept for that
            // day.
            return layout.days.flatMap { d ->
                clock.periods.filter { meets(clock, d, it.n) }.mapIndexed { i, p ->
                    TimetableBuilder.Slot(d, p.n, i, p.s, p.e)
                }
            }
        }
    }

    data class Period(val n: Int, val start: String, val end: String) {
        val s get() = toMin(start)
        val e get() = toMin(end)
        /** Display label "start–end", or just "start" when there is no end. */
        fun label() = (if (start.isNotBlank()) start + (if (end.isNotBlank()) "–$end" else "") else "")
    }

    data class Window(val day: Int, val period: Int, val s: Int?, val e: Int?)

    data class Clash(val teacher: Long, val a: TimetableEntryEntity, val b: TimetableEntryEntity)

    /** Same teacher, same day, two classes at once. With times, only when the bells overlap. */
    fun teacherClashes(entries: List<TimetableEntryEntity>, clock: Clock): List<Clash> {
        val live = entries.filter { !it.isDeleted }
        return buildList {
            for (i in live.indices) for (j in i + 1 until live.size) {
                val a = live[i]; val b = live[j]
                if (a.day != b.day) continue
                // Two entries for the same class, stream and section are never reported against
                // each other.
                if (a.classId == b.classId && a.streamId == b.streamId && a.sectionId == b.sectionId) continue
                val shared = a.teachers().filter { it in b.teachers() }
                if (shared.isEmpty() || !overlap(clock.win(a), clock.win(b))) continue
                // One clash is added per shared teacher, so a pair with two common teachers yields
                // two clashes.
                for (t in shared) add(Clash(t, a, b))
            }
        }
    }

    /** Two windows overlap: on time when both have times, same period number when they don't. */
    fun overlap(a: Window, b: Window): Boolean = a.day == b.day && when {
        // Strict comparisons mean back-to-back periods do not clash: one ending at 600 and another
        // starting at 600 do not overlap. If either side lacks a time, only the period numbers are
        // compared.
        a.s != null && a.e != null && b.s != null && b.e != null -> a.s < b.e && b.s < a.e
        else -> a.period == b.period
    }

    /** Adds [minutes] to "H:MM"/"HH:MM" and returns the display form; returns [t] unchanged on bad input. */
    fun addMinutes(t: String, minutes: Int): String {
        val m = toMin(t) ?: return t
        val v = m + minutes
        // Because toMin has already moved early hours past noon, "12:50" plus 20 gives 790
        // minutes, h = 13, and the result is shown as "1:10".
        val h = v / 60
        // Hours past 12 are shown in 12-hour form (13:00 → 1:00).
        return "%d:%02d".format(if (h > 12) h - 12 else h, v % 60)
    }

    /** Stable lookup key for a class + stream + section, used in the bells map. */
    fun key(className: String?, streamName: String?, sectionName: String?) =
        listOf(className.orEmpty(), streamName.orEmpty(), sectionName.orEmpty()).joinToString("|") { it.trim().lowercase() }

    fun bellsJson(all: Map<String, Bells>): String {
        val o = JSONObject()
        all.forEach { (k, b) ->
            o.put(k, JSONObject().apply {
                put("periods", JSONArray().apply { b.periods.forEach { put(JSONArray().put(it.first).put(it.second)) } })
                put("breaks", JSONArray().apply { b.breaks.forEach { put(JSONObject().put("after", it.after).put("label", it.label).put("start", it.start).put("end", it.end)) } })
            })
        }
        return o.toString()
    }

    fun parseBells(json: String?): Map<String, Bells> {
        // Null or malformed JSON yields an empty map instead of an error.
        val o = runCatching { JSONObject(json ?: "{}") }.getOrDefault(JSONObject())
        val out = LinkedHashMap<String, Bells>()
        val ks = o.keys()
        while (ks.hasNext()) {
            val k = ks.next(); val v = o.optJSONObject(k) ?: continue
            val ps = v.optJSONArray("periods") ?: JSONArray()
            val periods = (0 until ps.length()).map { i ->
                val p = ps.optJSONArray(i)
                (p?.optString(0, "")?.trim().orEmpty()) to (p?.optString(1, "")?.trim().orEmpty())
            }
            val bs = v.optJSONArray("breaks") ?: JSONArray()
            val breaks = (0 until bs.length()).mapNotNull { i ->
                bs.optJSONObject(i)?.let { TimetableBuilder.Break(it.optInt("after", 0).coerceAtLeast(0), it.optString("label", "Break"), it.optString("start", "").trim(), it.optString("end", "").trim()) }
            }.sortedBy { it.after }
            // Entries without any periods are dropped.
            if (periods.isNotEmpty()) out[k] = Bells(periods, breaks)
        }
        return out
    }

    /**
     * Serializes special timings.
     *
     * Reuses [bellsJson] for the `periods` + `breaks` and stores each entry's `label`
     * alongside it. [parseSpecial] reads both back.
     */
    fun specialJson(all: Map<String, Special>): String {
        val bellsMap = all.mapValues { it.value.bells }
        val o = JSONObject(bellsJson(bellsMap))
        all.forEach { (k, s) ->
            o.optJSONObject(k)?.put("label", s.label)
        }
        return o.toString()
    }

    fun parseSpecial(json: String?): Map<String, Special> {
        val o = runCatching { JSONObject(json ?: "{}") }.getOrDefault(JSONObject())
        // Specials with no periods are therefore dropped, as in parseBells.
        val bells = parseBells(o.toString())
        return bells.mapValues { (k, b) ->
            val label = o.optJSONObject(k)?.optString("label", "Special timings")?.ifBlank { "Special timings" } ?: "Special timings"
            Special(label, b)
        }
    }

    fun toMin(t: String?): Int? {
        val m = Regex("""^(\d{1,2})[:.](\d{2})""").find(t?.trim().orEmpty()) ?: return null
        var h = m.groupValues[1].toInt()
        // Hours below 7 are read as afternoon, so "1:30" gives 13*60+30 = 810 and "9:05" gives
        // 545. Only the leading time is matched; trailing text is ignored, and "." is accepted as
        // the separator.
        if (h < 7) h += 12
        return h * 60 + m.groupValues[2].toInt()
    }
}
