/*
 * Turns counts and name lists gathered elsewhere into one newline-separated message of bold-headed
 * sections. attendanceByGroup can produce the class lines and unmarked class labels that Input
 * expects. text then emits fixed sections in a set order and skips most of them when their data is
 * empty or zero. The helpers percent, inr and shortList format numbers and lists inside those
 * lines.
 */
package com.sollelor.juniorcollege.util

/**
 * Builds the plain-text daily summary: attendance per class, staff, covers,
 * pending delete requests, fees, admissions, absence streaks and birthdays.
 * Headings are wrapped in `*...*` for bold text.
 */
object DailySummary {

    /** Student id and class group, as consumed by [attendanceByGroup]. */
    data class StudentLite(val id: Long, val group: String)

    /**
     * Both counts cover only students who have a status, so total can be smaller than the class
     * size.
     */
    data class ClassLine(val label: String, val present: Int, val total: Int)

    data class Input(
        val collegeName: String,
        val dateDisplay: String,
        val holidayName: String?,         // shown when no attendance was taken
        val classLines: List<ClassLine>,  // one per marked class, label-sorted
        val classesNotMarked: List<String>,
        val staffTotal: Int,
        val staffPresent: Int,
        val staffAbsent: List<String>,
        val staffLeave: List<String>,
        val feesToday: Double?,           // null → section omitted
        val feeReceiptsToday: Int,
        val newEnquiriesToday: Int,
        val enquiryFollowUpsDue: Int,
        val absentStreaks: List<String>,
        val birthdays: List<String>,
        val lateStaff: List<String>,
        val coversToday: List<String>,
        val pendingDeletes: Int
    )

    /**
     * Returns 0 for a zero or negative whole to avoid dividing by zero; otherwise rounds to the
     * nearest integer, e.g. 2 of 3 gives 66.67, which becomes 67.
     */
    fun percent(part: Int, whole: Int): Int {
        if (whole <= 0) return 0
        return Math.round(100.0 * part / whole).toInt()
    }

    /** "Rs 4,250" with Indian digit grouping (last three, then pairs). */
    fun inr(amount: Double): String {
        // Paise are rounded away first, and the sign is removed so only digits are grouped. For
        // example, 1234567 splits into rest "1234" and last3 "567". Reversing "1234" gives "4321",
        // which chunks to "43,21" and reverses back to "12,34", giving "Rs 12,34,567".
        val whole = Math.round(amount)
        val neg = whole < 0
        val digits = kotlin.math.abs(whole).toString()
        val grouped = if (digits.length <= 3) digits else {
            val last3 = digits.takeLast(3)
            val rest = digits.dropLast(3)
            rest.reversed().chunked(2).joinToString(",").reversed() + "," + last3
        }
        return (if (neg) "-" else "") + "Rs $grouped"
    }

    /**
     * Beyond max, only the first max items are named and the rest are counted, e.g. ten names with
     * max 8 give eight names then " +2 more".
     */
    fun shortList(items: List<String>, max: Int = 8): String =
        if (items.size <= max) items.joinToString(", ")
        else items.take(max).joinToString(", ") + " +${items.size - max} more"

    /**
     * Group [students] by their class label and summarise who was marked
     * present. Students with a blank group fold into a "(No class)" bucket.
     * Groups with no marked statuses are returned as "not marked".
     */
    fun attendanceByGroup(
        students: List<StudentLite>,
        presentByStudent: Map<Long, Boolean>
    ): Pair<List<ClassLine>, List<String>> {
        val byGroup = students.groupBy { it.group.ifBlank { "(No class)" } }
        val lines = mutableListOf<ClassLine>()
        val notMarked = mutableListOf<String>()
        // The sorted map orders labels by natural string order, so both returned lists come out
        // label-sorted.
        for ((label, group) in byGroup.toSortedMap()) {
            // Students missing from the map are skipped, so a group counts as not marked only when
            // none of its students has an entry.
            val statuses = group.mapNotNull { presentByStudent[it.id] }
            if (statuses.isEmpty()) notMarked.add(label)
            else lines.add(ClassLine(label, statuses.count { it }, statuses.size))
        }
        return lines to notMarked
    }

    fun text(i: Input): String {
        val b = mutableListOf<String>()
        b.add("*${i.collegeName}*")
        b.add("*Daily summary — ${i.dateDisplay}*")
        b.add("")

        // An empty classLines is read as attendance not taken, even if classesNotMarked has
        // entries, since that list is printed only in the other branch.
        if (i.classLines.isEmpty()) {
            val hol = i.holidayName?.let { " (holiday: $it)" } ?: ""
            b.add("*Attendance:* not taken today$hol")
        } else {
            val totalPresent = i.classLines.sumOf { it.present }
            val totalStudents = i.classLines.sumOf { it.total }
            b.add("*Students present:* $totalPresent / $totalStudents (${percent(totalPresent, totalStudents)}%)")
            for (c in i.classLines) {
                b.add("• ${c.label}: ${c.present}/${c.total} (${percent(c.present, c.total)}%)")
            }
            if (i.classesNotMarked.isNotEmpty()) {
                b.add("Attendance not taken: ${i.classesNotMarked.joinToString(", ")}")
            }
        }
        b.add("")

        if (i.staffTotal > 0) {
            // Staff not marked is the remainder. For example, total 20, 15 present, 2 absent and 1
            // on leave give 2. It is clamped at 0 when the counts exceed the total.
            val notMarked = (i.staffTotal - i.staffPresent - i.staffAbsent.size - i.staffLeave.size).coerceAtLeast(0)
            val parts = mutableListOf("${i.staffPresent} present")
            if (i.staffAbsent.isNotEmpty()) parts.add("${i.staffAbsent.size} absent (${shortList(i.staffAbsent)})")
            if (i.staffLeave.isNotEmpty()) parts.add("${i.staffLeave.size} on leave (${shortList(i.staffLeave)})")
            if (notMarked > 0) parts.add("$notMarked not marked")
            b.add("*Staff:* " + parts.joinToString(", "))
            if (i.lateStaff.isNotEmpty()) {
                b.add("Late today: ${shortList(i.lateStaff)}")
            }
            b.add("")
        }

        if (i.coversToday.isNotEmpty()) {
            b.add("*Covers arranged (${i.coversToday.size}):* ${shortList(i.coversToday)}")
            b.add("")
        }

        if (i.pendingDeletes > 0) {
            b.add("*Delete requests waiting:* ${i.pendingDeletes}")
            b.add("")
        }

        // A fee total of zero still prints; only null hides the section.
        if (i.feesToday != null) {
            val feePart = "*Fees collected today:* ${inr(i.feesToday)}" +
                " (${i.feeReceiptsToday} receipt${if (i.feeReceiptsToday == 1) "" else "s"})"
            b.add(feePart)
            b.add("")
        }

        // The admissions line is always printed, even with zero enquiries, and follow-ups are
        // appended only when positive.
        val enqPart = "*Admissions:* ${i.newEnquiriesToday} new enquir" +
            (if (i.newEnquiriesToday == 1) "y" else "ies") + " today" +
            if (i.enquiryFollowUpsDue > 0)
                ", ${i.enquiryFollowUpsDue} follow-up${if (i.enquiryFollowUpsDue == 1) "" else "s"} due"
            else ""
        b.add(enqPart)

        // These last sections put the blank line before their text, so the message never ends with
        // an empty line.
        if (i.absentStreaks.isNotEmpty()) {
            b.add("")
            b.add("*Absent 3+ days in a row (${i.absentStreaks.size}):* ${shortList(i.absentStreaks)}")
        }
        if (i.birthdays.isNotEmpty()) {
            b.add("")
            b.add("*Birthdays today:* ${shortList(i.birthdays)}")
        }
        return b.joinToString("\n")
    }
}
