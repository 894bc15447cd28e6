/*
 * Orders cover needs by the streamId of their entry, in ascending order.
 */
package com.sollelor.juniorcollege.util

object CoverNeedStreamId : Comparator<TimetableLogic.CoverNeed> {
    override fun compare(a: TimetableLogic.CoverNeed, b: TimetableLogic.CoverNeed): Int =
        a.entry.streamId.compareTo(b.entry.streamId)
}
