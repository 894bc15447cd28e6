/*
 * Numeric roll numbers sort by value; non-numeric ones such as "A3" become Int.MAX_VALUE and sort
 * last.
 */
package com.sollelor.juniorcollege.ui.screens.reports

import com.sollelor.juniorcollege.data.local.entity.StudentEntity

object RollNoAsIntKey : (StudentEntity) -> Comparable<*> {
    override fun invoke(student: StudentEntity): Comparable<*> {
        return student.rollNo.toIntOrNull() ?: Int.MAX_VALUE
    }
}
