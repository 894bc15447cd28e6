package com.sollelor.juniorcollege.util

import com.sollelor.juniorcollege.data.local.entity.StudentEntity

/** Students entered twice: the same name with the same parent mobile (or, without one, the same father). */
object DuplicateFinder {

    /** Students taken for one; [parentMobile] is the number they share ("" when matched by father's name). */
    data class Group(val parentMobile: String, val students: List<StudentEntity>)

    /**
     * Groups of two or more students whose names match (case, spaces and dots aside) and whose
     * parent mobile (the first mobile number) matches, or, when neither has one, whose father's
     * names match. Largest groups first, then by name.
     */
    fun find(students: List<StudentEntity>): List<Group> =
        students.filter { !it.isDeleted && norm(it.studentName).isNotEmpty() }
            .groupBy { s ->
                val phone = Phone.tidy(s.mobileNo1)
                norm(s.studentName) + "|" + (if (phone.isNotEmpty()) "m:$phone" else "f:" + norm(s.fatherName))
            }
            .filterValues { it.size >= 2 }
            .map { (key, list) -> Group(key.substringAfter("|m:", ""), list.sortedBy { it.id }) }
            .sortedWith(compareByDescending<Group> { it.students.size }.thenBy { norm(it.students.first().studentName) })

    private fun norm(s: String) = s.lowercase().replace(".", " ").split(Regex("\\s+")).filter { it.isNotEmpty() }.joinToString(" ")
}
