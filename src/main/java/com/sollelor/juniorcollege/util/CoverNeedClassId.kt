/*
 * Orders cover needs by the classId of their entry, in ascending order.
 */
package com.sollelor.juniorcollege.util

object CoverNeedClassId : Comparator<TimetableLogic.CoverNeed> {
    override fun compare(a: TimetableLogic.CoverNeed, b: TimetableLogic.CoverNeed): Int =
        a.entry.classId.compareTo(b.entry.classId)
}
