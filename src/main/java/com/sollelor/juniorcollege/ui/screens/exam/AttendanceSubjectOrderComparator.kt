/*
 * Orders subjects ascending by sortOrder; a tie returns zero, so a stable sort keeps input order.
 */
package com.sollelor.juniorcollege.ui.screens.exam

import com.sollelor.juniorcollege.data.local.entity.SubjectEntity

internal class AttendanceSubjectOrderComparator : Comparator<SubjectEntity> {
    override fun compare(a: SubjectEntity, b: SubjectEntity): Int =
        compareValues(a.sortOrder, b.sortOrder)
}
