/*
 * Sort key that maps a student's classId to its name, giving an empty string when the map has no
 * entry.
 */
package com.sollelor.juniorcollege.ui.screens.reports

import com.sollelor.juniorcollege.data.local.entity.StudentEntity

private class ClassNameSortKey(private val classNm: Map<Long?, String>) : (StudentEntity) -> Comparable<*> {
    override fun invoke(it: StudentEntity) = classNm[it.classId] ?: ""
}
