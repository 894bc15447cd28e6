/*
 * Predicate that is true only when the student's academicYearId is null.
 */
package com.sollelor.juniorcollege.ui.screens.reports

import com.sollelor.juniorcollege.data.local.entity.StudentEntity

internal object MissingAcademicYear : (StudentEntity) -> Boolean {
    override fun invoke(s: StudentEntity) = s.academicYearId == null
}
