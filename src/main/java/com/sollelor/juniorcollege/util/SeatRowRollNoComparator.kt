/*
 * Orders pairs by their seat row's rollNo, ignoring each pair's second value.
 */
package com.sollelor.juniorcollege.util

class SeatRowRollNoComparator :
    Comparator<Pair<DocPdf.SeatRow, *>> {
    override fun compare(
        a: Pair<DocPdf.SeatRow, *>,
        b: Pair<DocPdf.SeatRow, *>
    ): Int = compareValues(a.first.rollNo, b.first.rollNo)
}
