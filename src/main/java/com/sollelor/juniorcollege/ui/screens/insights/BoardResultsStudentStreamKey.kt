/*
 * Uses a student's stream id as a sort key; the nullable return type lets the key itself be null.
 */
package com.sollelor.juniorcollege.ui.screens.insights

import com.sollelor.juniorcollege.data.local.entity.StudentEntity

object BoardResultsStudentStreamKey : (StudentEntity) -> Comparable<*>? {
    override fun invoke(it: StudentEntity) = it.streamId
}
