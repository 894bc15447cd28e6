package com.sollelor.juniorcollege.util

/**
 * Pure insights & export-formatting helpers. Everything is parameterized
 * (pass timetable rows / student rows in) — no Android, no DB, no Context — so the
 * timetable load analysis, the teacher↔subject↔class tracker and the
 * attendance/vCard exports are consistent and unit-testable. Callers assemble the
 * inputs; this does the math and the strings.
 */
object Insights {

    fun round1(x: Double): Double = Math.round(x * 10.0) / 10.0
    fun round2(x: Double): Double = Math.round(x * 100.0) / 100.0

    /** A number formatted without a trailing ".0" (4.0 -> "4", 7.5 -> "7.5"). */
    fun fmtNum(x: Double): String = if (x % 1.0 == 0.0) x.toLong().toString() else round1(x).toString()

    // =============================================================
    // 1. Staff load / workload (timetable)
    // =============================================================

    /** One timetable slot, as consumed by the workload analysis. */
    data class Slot(
        val day: Int,
        val period: Int,
        val staffId: Long?,
        val groupLabel: String,
        val subject: String,
    )

    data class WorkloadRow(
        val staffId: Long,
        val name: String,
        val total: Int,            // distinct (day, period) slots taught
        val maxInDay: Int,         // heaviest single day
        val busiestDay: Int,       // 0 = none
        val free: Int,             // free periods in the week
        val clashes: Int,          // slots where they hold more than one group at once
        val classes: List<String>,
        val subjects: List<String>,
    )

    fun workload(entries: List<Slot>, staff: List<Pair<Long, String>>,
                 periodsPerDay: Int, days: Int = 6): List<WorkloadRow> {
        // Slots without a staffId, or whose staffId is not in [staff], never reach a row.
        val byStaff = entries.filter { it.staffId != null }.groupBy { it.staffId!! }
        return staff.map { (id, name) ->
            val mine = byStaff[id].orEmpty()
            // Grouping by (day, period) counts a slot once even when several groups share it.
            // Those shared slots are the ones counted as clashes.
            val dist = mine.groupBy { it.day to it.period }   // (day,period) -> slots
            val perDay = dist.keys.groupingBy { it.first }.eachCount()
            val maxInDay = perDay.values.maxOrNull() ?: 0
            // Ties go to the lowest day number. It is 0 when the staff member has no slots.
            val busiestDay = perDay.filterValues { it == maxInDay && maxInDay > 0 }.keys.minOrNull() ?: 0
            val total = dist.size
            // Clamped because slots whose day or period falls outside the grid could push total
            // above days * periodsPerDay.
            val free = (days * periodsPerDay - total).coerceAtLeast(0)
            val clashes = dist.values.count { it.size > 1 }
            WorkloadRow(id, name, total, maxInDay, busiestDay, free, clashes,
                mine.map { it.groupLabel }.filter { it.isNotBlank() }.distinct().sorted(),
                mine.map { it.subject.trim() }.filter { it.isNotBlank() }.distinct().sorted())
        }.sortedWith(compareByDescending<WorkloadRow> { it.total }.thenBy { it.name })
    }

    // =============================================================
    // 2. Marks tracker — teacher ↔ subject ↔ class
    // =============================================================

    data class TrackerStudent(val id: Long, val groupKey: String, val groupLabel: String)

    data class TrackerRow(
        val groupLabel: String,
        val subject: String,
        val expected: Int,
        val entered: Int,
        val teachers: List<String>,
    ) { val missing: Int get() = expected - entered }

    /** "class|subject" (lower-cased subject) -> who teaches it. */
    fun teacherMap(entries: List<Triple<String, String, String>>): Map<String, List<String>> {
        // groupKey, subject, teacherName
        val map = LinkedHashMap<String, MutableSet<String>>()
        for ((gk, subject, teacher) in entries) {
            if (subject.isBlank() || teacher.isBlank()) continue
            // The key format must match marksProgress ("groupKey|lowercased subject") so the
            // teacher lookup there finds it. groupKey is used untrimmed.
            val key = "$gk|${subject.trim().lowercase()}"
            // The sorted set drops duplicate teachers and keeps names in alphabetical order.
            map.getOrPut(key) { sortedSetOf() }.add(teacher)
        }
        return map.mapValues { it.value.toList() }
    }

    /**
     * For each (class, subject) pair, how many students are expected to have it
     * (from their subjects) vs how many already have a mark recorded ([entered]
     * = studentId|subjectLower). Pure: callers pass the rows in.
     */
    fun marksProgress(students: List<TrackerStudent>,
                      subjectsByStudent: Map<Long, List<String>>,   // studentId -> subjects
                      entered: Set<String>,                         // "studentId|subjectLower"
                      teachers: Map<String, List<String>>): List<TrackerRow> {
        data class Acc(val groupKey: String, val groupLabel: String, val subject: String,
                       var expected: Int = 0, var entered: Int = 0)
        val acc = LinkedHashMap<String, Acc>()
        for (s in students) {
            val seen = HashSet<String>()
            for (subj0 in subjectsByStudent[s.id].orEmpty()) {
                val lower = subj0.trim().lowercase()
                // [seen] stops a subject listed twice for one student from being counted twice.
                if (lower.isEmpty() || !seen.add(lower)) continue
                val key = "${s.groupKey}|$lower"
                // The displayed subject keeps the trimmed spelling from the first student who
                // lists it.
                val a = acc.getOrPut(key) { Acc(s.groupKey, s.groupLabel, subj0.trim()) }
                a.expected++
                if (("${s.id}|$lower") in entered) a.entered++
            }
        }
        return acc.map { (key, a) ->
            TrackerRow(a.groupLabel, a.subject, a.expected, a.entered, teachers[key].orEmpty())
        }.sortedWith(compareBy({ it.entered >= it.expected }, { it.groupLabel }, { it.subject }))
        // incomplete (entered<expected) sort first since they sort before complete rows
    }

    // =============================================================
    // 3. Board result analysis
    // =============================================================

    data class BoardRow(val id: Long, val name: String, val stream: String, val percent: Double, val result: String)

    object BoardResult {
        val ALL = listOf("PASS", "FAIL", "COMPARTMENTAL", "ABSENT", "WITHHELD")
        /**
         * Any unrecognized code, including blank, shows as "Not entered".
         */
        fun label(r: String) = when (r) {
            "PASS" -> "Pass"; "FAIL" -> "Fail"; "COMPARTMENTAL" -> "Compartmental"; "ABSENT" -> "Absent"
            "WITHHELD" -> "Withheld"; else -> "Not entered"
        }
    }

    /** The board's pass mark, in percent. */
    const val PASS_PCT = 33.0

    /** The division of a pass at [p] percent: First from 60, Second from 45, else Third. */
    fun division(p: Double): String = when {
        p >= 60 -> "First Division"
        p >= 45 -> "Second Division"
        else -> "Third Division"
    }

    /**
     * A non-positive max yields 0.0 instead of dividing by zero.
     */
    fun boardPercent(total: Double, max: Double): Double =
        if (max > 0) round2(total * 100.0 / max) else 0.0

    data class StreamStat(val stream: String, val appeared: Int, val passed: Int, val passPct: Double, val avgPct: Double)
    data class BoardAnalysis(
        val appeared: Int, val passed: Int, val passPct: Double,
        val byStream: List<StreamStat>,
        val bands: List<Pair<String, Int>>,   // ordered label -> count
    )

    private val BANDS = listOf(
        90.0 to "90% and above",
        75.0 to "75% – 89.99%",
        60.0 to "60% – 74.99%",
        45.0 to "45% – 59.99%",
        33.0 to "33% – 44.99%",
        Double.NEGATIVE_INFINITY to "Below 33%",
    )

    fun boardAnalysis(rows: List<BoardRow>): BoardAnalysis {
        /**
         * ABSENT and blank results are left out of "appeared", but WITHHELD, FAIL and
         * COMPARTMENTAL all count toward the pass-percent denominator.
         */
        val appeared = rows.filter { it.result != "ABSENT" && it.result.isNotBlank() }
        val passed = appeared.count { it.result == "PASS" }
        val byStream = appeared.groupBy { it.stream.ifBlank { "(No stream)" } }.toSortedMap().map { (s, list) ->
            val p = list.count { it.result == "PASS" }
            StreamStat(s, list.size, p,
                if (list.isEmpty()) 0.0 else round1(p * 100.0 / list.size),
                round1(list.sumOf { it.percent } / list.size))
        }
        /**
         * Each band's upper bound is the next higher threshold in BANDS, so bands never overlap
         * and the negative-infinity floor catches everything under 33. For example, 89.99 counts
         * in the 75 band and 90.0 in the top band.
         */
        val bands = BANDS.map { (low, label) ->
            val high = BANDS.map { it.first }.filter { it > low }.minOrNull() ?: Double.POSITIVE_INFINITY
            label to appeared.count { it.percent >= low && it.percent < high }
        }
        return BoardAnalysis(appeared.size, passed,
            if (appeared.isEmpty()) 0.0 else round1(passed * 100.0 / appeared.size),
            byStream, bands)
    }

    /** Per-subject summary from the students' marks maps: subject -> (avg, highest, count). */
    data class SubjectStat(val subject: String, val count: Int, val avg: Double, val highest: Double)
    fun subjectStats(maps: List<Map<String, Number>>): List<SubjectStat> {
        val all = LinkedHashMap<String, MutableList<Double>>()
        for (m in maps) for ((s, v) in m) {
            val d = v.toDouble()
            // Subject names are trimmed before grouping, so " Physics" and "Physics" merge. Blank
            // names are skipped.
            if (s.isNotBlank()) all.getOrPut(s.trim()) { mutableListOf() }.add(d)
        }
        return all.toSortedMap().map { (s, list) ->
            SubjectStat(s, list.size, round1(list.sum() / list.size), list.maxOrNull() ?: 0.0)
        }
    }

    data class Topper(val rank: Int, val row: BoardRow)

    /** Top [n] overall (board percent, highest first), passed students only; ties share a rank. */
    fun toppers(rows: List<BoardRow>, n: Int): List<Topper> {
        val pooled = rows.filter { it.result == "PASS" }.sortedWith(compareByDescending<BoardRow> { it.percent }.thenBy { it.name })
        /**
         * Standard competition ranking: a rank is 1 plus the number of strictly higher percents,
         * so 95, 95, 90 rank 1, 1, 3. take(n) cuts after ranking, so students tied at the cut-off
         * can be left out.
         */
        return pooled.map { r -> Topper(1 + pooled.count { it.percent > r.percent }, r) }.take(n)
    }

    // =============================================================
    // 4. Attendance summary & monthly report helpers (pure)
    // =============================================================

    /** (studentId, date yyyy-MM-dd, present) records within [month] (yyyy-MM) -> studentId -> (present, marked) */
    fun monthAttendance(records: List<Triple<Long, String, Boolean>>, month: String): Map<Long, Pair<Int, Int>> {
        val out = HashMap<Long, Pair<Int, Int>>()
        for ((sid, date, present) in records) {
            // The trailing dash stops a month value from matching a date whose month merely starts
            // with the same digits. Repeated records for one student and date are each counted.
            if (!date.startsWith("$month-")) continue
            val cur = out[sid] ?: (0 to 0)
            out[sid] = (cur.first + (if (present) 1 else 0)) to (cur.second + 1)
        }
        return out
    }

    fun monthlyReportText(studentName: String, classLabel: String, monthLabel: String,
                          present: Int, total: Int, examName: String?, obtained: Double,
                          max: Double, college: String): String {
        val lines = mutableListOf<String>()
        lines += "Dear Parent, here is the monthly report of *$studentName*" +
            (if (classLabel.isNotBlank()) " ($classLabel)" else "") + " for *$monthLabel*:"
        if (total > 0) {
            val pct = Math.round(present * 100.0 / total).toInt()
            lines += "Attendance: $present/$total days ($pct%)"
        } else lines += "Attendance: not recorded this month"
        if (!examName.isNullOrBlank() && max > 0) {
            lines += "$examName: ${fmtNum(obtained)}/${fmtNum(max)} (${fmtNum(round1(obtained * 100 / max))}%)"
        }
        // This uses the unrounded ratio, so 47/63 (74.6%) prints as 75% above and still gets the
        // warning.
        if (total > 0 && present * 100.0 / total < 75.0) {
            lines += "Attendance is below 75% — please make sure $studentName attends regularly."
        }
        lines += "— $college"
        return lines.joinToString("\n")
    }

    // =============================================================
    // 5. Parent contacts — vCard building + naming (pure)
    // =============================================================

    /** Normalize a raw phone to "+<country code><number>" ("+91" for local numbers), or null otherwise. */
    fun vcfPhone(raw: String): String? {
        val d = raw.filter { it.isDigit() }
        return when {
            d.length == 10 -> "+91$d"
            // The leading trunk 0 is dropped before the generic 11–13 digit branch, so 09876543210
            // becomes +919876543210 rather than +09876543210.
            d.length == 11 && d.startsWith("0") -> "+91" + d.drop(1)
            // For example, "+91 98765 43210" keeps 12 digits and becomes +919876543210.
            d.length in 11..13 -> "+$d"   // already has a country code
            else -> null
        }
    }

    /**
     * Backslashes must be escaped first, or the backslashes added for commas and semicolons would
     * be doubled.
     */
    fun vEsc(s: String) = s.replace("\\", "\\\\").replace(",", "\\,").replace(";", "\\;").replace("\n", " ")

    /** Build vCard 3.0 text from (fullName, rawPhone); de-duplicates by phone, merging names. */
    fun vcf(entries: List<Pair<String, String>>): Pair<String, Int> {
        // phone -> distinct names sharing that number
        val byPhone = LinkedHashMap<String, MutableList<String>>()
        for ((name, raw) in entries) {
            val phone = vcfPhone(raw) ?: continue
            val names = byPhone.getOrPut(phone) { mutableListOf() }
            if (name !in names) names += name
        }
        val sb = StringBuilder()
        for ((phone, names) in byPhone) {
            val fn = vEsc(names.joinToString(" / "))
            // vCard lines end in CRLF. N puts the merged name in the family-name field and leaves
            // the other four components empty.
            sb.append("BEGIN:VCARD\r\n")
            sb.append("VERSION:3.0\r\n")
            sb.append("FN:").append(fn).append("\r\n")
            sb.append("N:").append(fn).append(";;;;\r\n")
            sb.append("TEL;TYPE=CELL:").append(phone).append("\r\n")
            sb.append("END:VCARD\r\n")
        }
        // The count is the number of cards written, one per distinct normalized phone. Entries
        // whose phone cannot be normalized are dropped.
        return sb.toString() to byPhone.size
    }

    /** "Sunrise <Group> - <Student> Parent" — the saved contact label for a parent phone. */
    fun parentContactName(group: String, studentName: String): String {
        // A blank group leaves out the " - " separator entirely.
        val grp = if (group.isBlank()) "" else "$group - "
        return "Sunrise $grp${studentName.trim()} Parent"
    }
}
