/*
 * Function object that reads an academic year entity's id and returns it as a nullable Long.
 */
package com.sollelor.juniorcollege.data.repository

import com.sollelor.juniorcollege.data.local.entity.AcademicYearEntity

object AcademicYearIdSelector : (AcademicYearEntity) -> Long? {
    override fun invoke(it: AcademicYearEntity): Long? = it.id
}
