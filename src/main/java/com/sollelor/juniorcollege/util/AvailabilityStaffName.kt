/*
 * Orders staff slots by staff name, lowercasing both names so case is ignored.
 */
package com.sollelor.juniorcollege.util

object AvailabilityStaffName : Comparator<TimetableLogic.StaffSlot> {
    override fun compare(a: TimetableLogic.StaffSlot, b: TimetableLogic.StaffSlot): Int =
        a.staff.name.lowercase().compareTo(b.staff.name.lowercase())
}
