/*
 * Supplies a student's name as a sort key for any selector expecting (StudentEntity) ->
 * Comparable.
 */
package com.sollelor.juniorcollege.ui.screens.insights

import com.sollelor.juniorcollege.data.local.entity.StudentEntity

object BoardResultsStudentNameKey : (StudentEntity) -> Comparable<*> {
    override fun invoke(it: StudentEntity) = it.studentName
}
