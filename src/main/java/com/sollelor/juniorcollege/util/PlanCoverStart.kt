/*
 * Orders cover needs by the s value that clock.win gives for their entry.
 */
package com.sollelor.juniorcollege.util

class PlanCoverStart(
    private val clock: TimetableClock.Clock?,
) : Comparator<TimetableLogic.CoverNeed> {
    override fun compare(a: TimetableLogic.CoverNeed, b: TimetableLogic.CoverNeed): Int {
        // A null clock or null win result counts as 0.
        val sa = clock?.win(a.entry)?.s ?: 0
        val sb = clock?.win(b.entry)?.s ?: 0
        return sa.compareTo(sb)
    }
}
