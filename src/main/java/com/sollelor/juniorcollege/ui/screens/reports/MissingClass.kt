/*
 * Predicate that is true only when the student's classId is null.
 */
package com.sollelor.juniorcollege.ui.screens.reports

import com.sollelor.juniorcollege.data.local.entity.StudentEntity

internal object MissingClass : (StudentEntity) -> Boolean {
    override fun invoke(s: StudentEntity) = s.classId == null
}
