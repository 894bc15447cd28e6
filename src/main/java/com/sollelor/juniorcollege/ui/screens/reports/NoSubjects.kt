/*
 * Predicate that flags a student whose id is absent from the subject map or maps to an empty
 * collection.
 */
package com.sollelor.juniorcollege.ui.screens.reports

import com.sollelor.juniorcollege.data.local.entity.StudentEntity

internal class NoSubjects(private val subjectsOf: Map<Long, Collection<*>>) : (StudentEntity) -> Boolean {
    override fun invoke(s: StudentEntity) = subjectsOf[s.id].isNullOrEmpty()
}
