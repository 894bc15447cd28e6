/*
 * Orders timetable plan entities by ascending sortOrder.
 */
package com.sollelor.juniorcollege.ui.screens.timetable

import com.sollelor.juniorcollege.data.local.entity.TimetablePlanEntity

private class TimetablePlanSortOrderComparator : Comparator<TimetablePlanEntity> {
    /**
     * Ties return 0, leaving the relative order of equal entries to the sort using this
     * comparator.
     */
    override fun compare(a: TimetablePlanEntity, b: TimetablePlanEntity) = compareValues(a.sortOrder, b.sortOrder)
}
