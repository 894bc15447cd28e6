/*
 * Orders cover needs by the period of their entry, in ascending order.
 */
package com.sollelor.juniorcollege.util

object CoverNeedPeriod : Comparator<TimetableLogic.CoverNeed> {
    override fun compare(a: TimetableLogic.CoverNeed, b: TimetableLogic.CoverNeed): Int =
        a.entry.period.compareTo(b.entry.period)
}
