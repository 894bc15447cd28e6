package com.sollelor.juniorcollege.util

/** Orders staff slots by the ordinal of their availability. */
object AvailabilityOrdinal : Comparator<TimetableLogic.StaffSlot> {
    override fun compare(a: TimetableLogic.StaffSlot, b: TimetableLogic.StaffSlot): Int =
        a.availability.compareTo(b.availability)
}
