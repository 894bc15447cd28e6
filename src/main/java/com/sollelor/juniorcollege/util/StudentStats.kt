/*
 * Builds student headcount tables and renders them as fixed-width text. Rows are classes, batches
 * or subjects, and each student is counted into a named column bucket. The class and batch
 * builders pass a bucket function to a shared grouping routine, which finds each bucket's column
 * index and skips students whose bucket is not a column. Matrix computes row totals and a grand
 * total by summing columns, unless a footer row is given, as the subject table does. toText reads
 * only the finished Matrix, so it can print the result of any builder.
 */
package com.sollelor.juniorcollege.util

import com.sollelor.juniorcollege.data.local.entity.Gender
import com.sollelor.juniorcollege.data.local.entity.StudentEntity

/**
 * Grouped headcount matrices. Rows are classes (or batches, or subjects),
 * columns are category buckets, every matrix carries a per-row total and a
 * grand total.
 */
object StudentStats {

    data class Row(val label: String, val cells: List<Int>) {
        /**
         * This is recomputed on every access.
         */
        val total: Int get() = cells.sum()
    }

    data class Matrix(
        val columns: List<String>,
        val rows: List<Row>,
        /** When set (by subject), use this footer instead of summing columns. */
        private val footer: Row? = null,
        val firstHeader: String = "Class",
    ) {
        /**
         * Without a footer, each column is summed across rows, so every row must have one cell per
         * column. For example, rows [3,1,0] and [2,2,1] give [5,3,1] with a total of 9. A supplied
         * footer replaces this row entirely.
         */
        val grand: Row get() = footer ?: Row(
            "GRAND TOTAL",
            columns.indices.map { c -> rows.sumOf { it.cells[c] } }
        )
    }

    val CASTES = listOf("Gen", "SC", "ST", "OBC", "SEBC")

    /** Group [students] by class id, columns = [columns], rows sorted by class name (no class last). */
    private fun classRows(
        students: List<StudentEntity>,
        classNames: Map<Long, String>,
        columns: List<String>,
        bucketOf: (StudentEntity) -> String?,
    ): Matrix {
        val grouped = students.groupBy { it.classId }
        // Sorting on `it == null` puts false before true, so the null class comes last. An id with
        // no entry in classNames sorts as "" (before the named classes) and is labelled "(No
        // class)".
        val classOrder = grouped.keys.sortedWith(
            compareBy<Long?> { it == null }.thenBy { classNames[it]?.lowercase() ?: "" }
        )
        // This maps each column name to its position.
        val colIndex = columns.withIndex().associate { (i, c) -> c to i }
        val rows = classOrder.map { classId ->
            val cells = IntArray(columns.size)
            for (s in grouped[classId].orEmpty()) {
                // A null bucket, or a bucket that names no column, leaves the student uncounted,
                // so a row total can be smaller than the group's size.
                val idx = colIndex[bucketOf(s)] ?: continue
                cells[idx]++
            }
            Row(classId?.let { classNames[it] } ?: "(No class)", cells.toList())
        }
        return Matrix(columns, rows)
    }

    fun byGender(students: List<StudentEntity>, classNames: Map<Long, String>): Matrix =
        classRows(students, classNames, listOf("Boys", "Girls", "Other")) {
            when (it.gender) {
                Gender.MALE -> "Boys"
                Gender.FEMALE -> "Girls"
                else -> "Other"
            }
        }

    /**
     * The caste is trimmed and compared case-insensitively, so " sc " counts under "SC". Any other
     * value lands in the last column.
     */
    fun byCaste(students: List<StudentEntity>, classNames: Map<Long, String>): Matrix =
        classRows(students, classNames, CASTES + "Other / NA") { s ->
            CASTES.firstOrNull { it.equals(s.caste.trim(), ignoreCase = true) } ?: "Other / NA"
        }

    /** Columns = distinct stream names, sorted, plus "Other / NA". */
    fun byStream(
        students: List<StudentEntity>,
        classNames: Map<Long, String>,
        streamNames: Map<Long, String>,
    ): Matrix {
        // Streams with the same name share one column. A student whose stream id is absent from
        // streamNames falls into "Other / NA".
        val columns = streamNames.values.distinct().sorted() + "Other / NA"
        return classRows(students, classNames, columns) { s ->
            s.streamId?.let { streamNames[it.toLong()] } ?: "Other / NA"
        }
    }

    /** Group [students] by batch id, columns = [columns], rows sorted by batch name (no batch last). */
    private fun batchRows(
        students: List<StudentEntity>,
        batchNames: Map<Long, String>,
        columns: List<String>,
        bucketOf: (StudentEntity) -> String?,
    ): Matrix {
        val grouped = students.groupBy { it.batchId }
        val batchOrder = grouped.keys.sortedWith(
            compareBy<Long?> { it == null }.thenBy { batchNames[it]?.lowercase() ?: "" }
        )
        val colIndex = columns.withIndex().associate { (i, c) -> c to i }
        val rows = batchOrder.map { batchId ->
            val cells = IntArray(columns.size)
            for (s in grouped[batchId].orEmpty()) {
                val idx = colIndex[bucketOf(s)] ?: continue
                cells[idx]++
            }
            Row(batchId?.let { batchNames[it] } ?: "(No batch)", cells.toList())
        }
        return Matrix(columns, rows)
    }

    /** Hostellers by batch, split by gender. */
    fun hostelByBatch(
        students: List<StudentEntity>,
        batchNames: Map<Long, String>,
    ): Matrix {
        // Filtering before grouping means a batch with no hostellers gets no row at all.
        val hostellers = students.filter { it.isHosteller }
        return batchRows(hostellers, batchNames, listOf("Boys", "Girls", "Other")) {
            when (it.gender) {
                Gender.MALE -> "Boys"
                Gender.FEMALE -> "Girls"
                else -> "Other"
            }
        }
    }

    /**
     * Subject × class counts for one stream: one row per subject (students
     * per class taking it), with a STUDENTS footer (students per class).
     * Classes are ordered by name.
     */
    fun bySubject(
        streamStudents: List<StudentEntity>,
        classNames: Map<Long, String>,
        subjects: List<Pair<Long, String>>,
        subjectsOf: Map<Long, Set<Long>>,
    ): Matrix {
        // Columns are every class in classNames, even one with no students. Students whose classId
        // is not a key here appear in no column.
        val classIds = classNames.entries.sortedBy { it.value.lowercase() }.map { it.key }
        val rows = subjects.map { (subjectId, name) ->
            Row(name, classIds.map { classId ->
                streamStudents.count { s ->
                    s.classId == classId && subjectsOf[s.id]?.contains(subjectId) == true
                }
            })
        }
        // This counts students, not enrolments. A student taking three subjects adds 1 to each of
        // three subject rows but only 1 to this footer, so the footer generally differs from the
        // column sums.
        val studentsRow = Row("STUDENTS", classIds.map { classId ->
            streamStudents.count { it.classId == classId }
        })
        return Matrix(
            columns = classIds.map { classNames[it] ?: "" },
            rows = rows,
            footer = studentsRow,
            firstHeader = "Subject",
        )
    }

    /** Plain-text rendering (monospace-friendly). */
    fun toText(title: String, m: Matrix): String {
        // Labels and headers are cut to these widths so the columns stay aligned. Numbers are
        // padded but never cut.
        val labelWidth = 20
        val colWidth = 12
        return buildString {
            appendLine(title)
            append(m.firstHeader.padEnd(labelWidth))
            for (c in m.columns) append(c.take(colWidth).padStart(colWidth))
            appendLine("Total".padStart(colWidth))
            for (r in m.rows) {
                append(r.label.take(labelWidth).padEnd(labelWidth))
                for (c in r.cells) append(c.toString().padStart(colWidth))
                appendLine(r.total.toString().padStart(colWidth))
            }
            val g = m.grand
            // The grand label is not truncated; "GRAND TOTAL" and "STUDENTS" both fit within 20
            // characters.
            append(g.label.padEnd(labelWidth))
            for (c in g.cells) append(c.toString().padStart(colWidth))
            appendLine(g.total.toString().padStart(colWidth))
        }
    }
}
