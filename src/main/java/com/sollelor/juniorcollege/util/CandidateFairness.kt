/*
 * Orders staff slots by their staff id's fairness value, lowest first.
 */
package com.sollelor.juniorcollege.util

class CandidateFairness(
    private val fairness: Map<Long, Int>,
) : Comparator<TimetableLogic.StaffSlot> {
    /**
     * An id missing from the map counts as 0.
     */
    override fun compare(a: TimetableLogic.StaffSlot, b: TimetableLogic.StaffSlot): Int =
        (fairness[a.staff.id] ?: 0).compareTo(fairness[b.staff.id] ?: 0)
}
