/*
 * Orders subject entities by ascending sortOrder for sorting calls.
 */
package com.sollelor.juniorcollege.ui.screens.timetable

import com.sollelor.juniorcollege.data.local.entity.SubjectEntity

internal class SubjectEntitySortOrderComparator : Comparator<SubjectEntity> {
    /**
     * Equal sortOrder values give 0, so a stable sort keeps their input order.
     */
    override fun compare(a: SubjectEntity, b: SubjectEntity) = compareValues(a.sortOrder, b.sortOrder)
}
