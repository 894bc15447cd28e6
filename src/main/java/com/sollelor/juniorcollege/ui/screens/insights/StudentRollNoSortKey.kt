/*
 * Sort key that orders students by their roll number read as an integer.
 */
package com.sollelor.juniorcollege.ui.screens.insights

import com.sollelor.juniorcollege.data.local.entity.StudentEntity

internal object StudentRollNoSortKey : (StudentEntity) -> Comparable<*> {
    override fun invoke(student: StudentEntity): Comparable<*> {
        // A roll number that is not numeric, such as "A3", maps to Int.MAX_VALUE and so sorts last
        // in ascending order.
        return student.rollNo.toIntOrNull() ?: Int.MAX_VALUE
    }
}
