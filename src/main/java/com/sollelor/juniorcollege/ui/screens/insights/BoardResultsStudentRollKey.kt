/*
 * Gives each student an integer sort key from the roll number, so "9" sorts before "10" rather
 * than after it as text would, and all non-numeric rolls tie at Int.MAX_VALUE.
 */
package com.sollelor.juniorcollege.ui.screens.insights

import com.sollelor.juniorcollege.data.local.entity.StudentEntity

// Non-numeric roll numbers sort last
object BoardResultsStudentRollKey : (StudentEntity) -> Comparable<*> {
    override fun invoke(it: StudentEntity) = it.rollNo.toIntOrNull() ?: Int.MAX_VALUE
}
