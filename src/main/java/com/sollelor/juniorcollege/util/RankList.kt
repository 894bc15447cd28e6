/*
 * Turns per-student subject marks into a ranked table. build computes each student's grace-capped
 * percentage, sorts by it, then assigns shared ranks and fills one cell per subject column. column
 * gives the single key used for both headers and cell lookup, and num formats displayed numbers.
 */
package com.sollelor.juniorcollege.util

/**
 * Builds a ranked marks grid: one column per subject, one row per student with marks,
 * ranked by grace-capped percentage.
 */
object RankList {

    data class Mark(val subject: String, val marks: Double, val maxMarks: Double, val absent: Boolean)
    data class Student(val rollNo: String, val name: String, val marks: List<Mark>)

    data class Row(
        val rank: Int, val rollNo: String, val name: String,
        val cells: List<String>, val total: String, val percent: String, val division: String,
    )

    data class Table(val columns: List<String>, val rows: List<Row>)

    /** Column key for a subject: any subject starting with "MIL" (e.g. MIL1/MIL2) -> "MIL". */
    fun column(subject: String): String {
        val s = subject.trim()
        return if (s.startsWith("MIL", ignoreCase = true)) "MIL" else s
    }

    /**
     * Whole values print without decimals and others with one decimal, so 45.0 gives "45" and 47.5
     * gives "47.5".
     */
    fun num(v: Double): String = if (v == v.toLong().toDouble()) v.toLong().toString() else "%.1f".format(v)

    fun build(
        students: List<Student>,
        passPercent: Double,
        grace: Double,
        order: Map<String, Int>, // lowercase subject -> sequence
    ): Table {
        data class Calc(val s: Student, val obtained: Double, val max: Double, val pct: Double)

        // Only students who have at least one mark row are included.
        val calcs = students.filter { it.marks.isNotEmpty() }.map { st ->
            val obtained = st.marks.filter { !it.absent }.sumOf { it.marks }
            val max = st.marks.sumOf { it.maxMarks }
            // Grace is capped at max: obtained 130, grace 5, max 300 gives 135, i.e. 45%. Absent
            // subjects still add their maxMarks.
            val eff = if (max > 0) (obtained + grace).coerceAtMost(max) else obtained
            val pct = if (max > 0) 100.0 * eff / max else 0.0
            Calc(st, obtained, max, pct)
        }.sortedWith(
            compareByDescending<Calc> { Math.round(it.pct * 100) }.thenBy { it.s.rollNo.toIntOrNull() ?: Int.MAX_VALUE }.thenBy { it.s.rollNo }
        )

        // Columns: only subjects that actually appear among included students.
        val rawCols = students.filter { it.marks.isNotEmpty() }
            .flatMap { it.marks.map { m -> column(m.subject) } }.distinct()
        val columns = rawCols.sortedWith(compareBy(
            { if (it.equals("English", ignoreCase = true)) 0 else if (it == "MIL") 1 else 2 },
            { order[it.lowercase()] ?: 999 },
            { it },
        ))

        var prevKey = Long.MIN_VALUE
        var prevRank = 0
        val rows = calcs.mapIndexed { idx, c ->
            val key = Math.round(c.pct * 100)
            // Equal keys reuse the previous rank, so percentages 90, 90, 85 give ranks 1, 1, 3.
            val rank = if (key == prevKey) prevRank else idx + 1
            prevKey = key; prevRank = rank

            // Two MIL subjects share one key, and associateBy keeps the last, so the cell shows
            // only that one.
            val cellBy = c.s.marks.associateBy { column(it.subject) }
            val cells = columns.map { col ->
                val m = cellBy[col]
                when {
                    m == null -> "-"
                    m.absent -> "AB"
                    else -> num(m.marks)
                }
            }
            // The pass check runs first and overrides the fixed cutoffs. With passPercent 35, 50%
            // is Second.
            val division = when {
                c.pct < passPercent -> "Fail"
                c.pct >= 60.0 -> "First"
                c.pct >= 45.0 -> "Second"
                c.pct >= passPercent -> "Third"
                else -> "Fail"
            }
            Row(rank, c.s.rollNo, c.s.name, cells, "${num(c.obtained)}/${num(c.max)}", "%.1f".format(c.pct), division)
        }
        return Table(columns, rows)
    }
}
