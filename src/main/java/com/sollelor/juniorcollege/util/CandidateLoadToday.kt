/*
 * Orders candidate staff slots by loadToday, ascending, so lighter loads come first.
 */
package com.sollelor.juniorcollege.util

object CandidateLoadToday : Comparator<TimetableLogic.StaffSlot> {
    override fun compare(a: TimetableLogic.StaffSlot, b: TimetableLogic.StaffSlot): Int =
        a.loadToday.compareTo(b.loadToday)
}
