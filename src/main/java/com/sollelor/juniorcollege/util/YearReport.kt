/*
 * Turns per-exam marks into whole-year report cards, one per student, without platform
 * dependencies. build first computes each student's grace-adjusted percentage and rank for every
 * exam, keyed by (examId, studentId). It then maps each student to a Card whose per-exam lists
 * line up index for index with the exams list. The same percentages feed the overall average and
 * remarkFor.
 */
package com.sollelor.juniorcollege.util

/** Pure, platform-free year-long (whole-year) report builder. */
object YearReport {

    data class Student(val id: Long, val name: String, val rollNo: String, val fatherName: String, val dob: String, val photoUri: String?, val session: String, val workingDays: Int, val presentDays: Int)
    data class Exam(val id: Long, val name: String, val passPercent: Double, val grace: Double)
    data class Mark(val subject: String, val marks: Double, val maxMarks: Double, val absent: Boolean)

    data class Card(
        val name: String,
        val rollNo: String,
        val classStream: String,
        val fatherName: String,
        val dob: String,
        val photoUri: String?,
        val session: String,
        val exams: List<String>,
        val subjects: List<Pair<String, List<String>>>,
        val totals: List<String>,
        val percents: List<String>,
        val divisions: List<String>,
        val ranks: List<String>,
        val workingDays: Int,
        val presentDays: Int,
        val overallPercent: String,
        val remark: String
    )

    /**
     * Whole values print with no decimal point and others with one decimal place, so 45.0 gives
     * "45" and 45.5 gives "45.5".
     */
    fun num(v: Double) = if (v == v.toLong().toDouble()) v.toLong().toString() else "%.1f".format(v)

    /**
     * Bands are checked from the highest down and each includes its lower edge, so 80.0 is
     * Excellent and 79.9 is Very good. Null, meaning no exam was taken, gives an empty remark.
     */
    fun remarkFor(pct: Double?): String = when {
        pct == null -> ""
        pct >= 80 -> "Excellent performance. Keep it up."
        pct >= 60 -> "Very good. Can do even better with steady effort."
        pct >= 45 -> "Good. Needs more practice to improve further."
        pct >= 33 -> "Satisfactory. Must work harder."
        else -> "Needs serious attention and regular study."
    }

    /**
     * Month 06 or later of year Y maps to session Y, and an earlier month maps to Y-1. An
     * unreadable year returns 0, and an unreadable month counts as month 1.
     */
    fun sessionStartYear(isoDate: String): Int {
        val y = isoDate.take(4).toIntOrNull() ?: return 0
        val m = isoDate.drop(5).take(2).toIntOrNull() ?: 1
        return if (m >= 6) y else y - 1
    }

    fun build(
        students: List<Student>,
        classStream: String,
        exams: List<Exam>,
        marks: Map<Long, Map<Long, List<Mark>>>,  // examId -> studentId -> marks
        order: Map<String, Int>
    ): List<Card> {
        // English first, then MIL subjects, then the configured order
        fun subjectKey(n: String): Int = when {
            // English sorts first, then names starting with MIL, then configured subjects looked
            // up by lowercase name. Unlisted subjects get 999, and ties fall back to alphabetical
            // order.
            n.equals("English", true) -> -2
            n.trim().startsWith("MIL", true) -> -1
            else -> order[n.lowercase()] ?: 999
        }

        // rank per exam per student
        val pct = HashMap<Pair<Long, Long>, Double>() // (examId, studentId)
        val rank = HashMap<Pair<Long, Long>, Int>()
        // Counts the students with marks in each exam and is used as the rank denominator.
        val examTotal = HashMap<Long, Int>() // ranked count
        for (e in exams) {
            val pairs = students.mapNotNull { s ->
                val ms = marks[e.id]?.get(s.id).orEmpty()
                // A student with no mark rows for this exam gets no percentage and no rank.
                if (ms.isEmpty()) null else {
                    val total = ms.filter { !it.absent }.sumOf { it.marks }
                    val maxT = ms.sumOf { it.maxMarks }
                    // Grace is capped at the maximum, so 30 of 100 with grace 5 gives 35% and 98
                    // gives 100%. Absent subjects still count toward the maximum.
                    val eff = if (maxT > 0) minOf(total + e.grace, maxT) else total
                    s.id to (if (maxT > 0) 100.0 * eff / maxT else 0.0)
                }
            }
            // Ordering and ties use hundredths, so 72.341 and 72.338 both become 7234 and tie.
            val sorted = pairs.sortedByDescending { (_, p) -> Math.round(p * 100) }
            var lastKey = Long.MIN_VALUE; var lastRank = 0
            sorted.forEachIndexed { i, (sid, p) ->
                val key = Math.round(p * 100)
                // Tied students share the earlier rank and the next student takes its position,
                // giving 1, 2, 2, 4.
                val r = if (key == lastKey) lastRank else i + 1
                lastKey = key; lastRank = r
                pct[e.id to sid] = p; rank[e.id to sid] = r
            }
            examTotal[e.id] = sorted.size
        }

        return students.map { s ->
            val subjects = exams.flatMap { e -> marks[e.id]?.get(s.id).orEmpty().map { it.subject } }
                .distinct()
                .sortedWith(compareBy({ subjectKey(it) }, { it }))

            val subjectRows = subjects.map { sub ->
                sub to exams.map { e ->
                    val m = marks[e.id]?.get(s.id)?.find { it.subject == sub }
                    // A cell shows "-" when the subject is missing for that exam and "AB" when the
                    // student was absent.
                    if (m == null) "-" else if (m.absent) "AB" else "${num(m.marks)}/${num(m.maxMarks)}"
                }
            }

            val totals = exams.map { e ->
                val ms = marks[e.id]?.get(s.id).orEmpty()
                // Totals exclude grace, so they can differ from the percentage.
                if (ms.isEmpty()) "-" else {
                    val o = ms.filter { !it.absent }.sumOf { it.marks }
                    val m = ms.sumOf { it.maxMarks }
                    "${num(o)}/${num(m)}"
                }
            }

            val percents = exams.map { e -> pct[e.id to s.id] }

            // With a pass mark of 33, a score of 50.0 is Second and 40.0 is Third.
            val divisions = exams.mapIndexed { i, e ->
                val p = percents[i] ?: return@mapIndexed "-"
                when {
                    p < e.passPercent -> "Fail"
                    p >= 60 -> "First"
                    p >= 45 -> "Second"
                    p >= e.passPercent -> "Third"
                    else -> "Fail"
                }
            }

            val ranks = exams.map { e ->
                val r = rank[e.id to s.id]
                if (r == null) "-" else "$r / ${examTotal[e.id]}"
            }

            val taken = percents.filterNotNull()
            // This is an unweighted mean. Exams without marks are skipped rather than counted as
            // zero.
            val overall = if (taken.isEmpty()) null else taken.average()

            Card(
                name = s.name,
                rollNo = s.rollNo,
                classStream = classStream,
                fatherName = s.fatherName,
                dob = s.dob,
                photoUri = s.photoUri,
                session = s.session,
                exams = exams.map { it.name },
                subjects = subjectRows,
                totals = totals,
                percents = percents.map { if (it != null) "%.1f".format(it) else "-" },
                divisions = divisions,
                ranks = ranks,
                workingDays = s.workingDays,
                presentDays = s.presentDays,
                overallPercent = if (overall != null) "%.1f".format(overall) else "-",
                remark = remarkFor(overall)
            )
        }
    }
}
