/*
 * Orders entries keyed by id pairs by the class name mapped from each pair's first id, ascending.
 */
package com.sollelor.juniorcollege.ui.screens.exam

internal class AttendanceClassNameComparator(
    private val classNm: Map<String, String>,
) : Comparator<Map.Entry<Pair<String, String>, *>> {
    override fun compare(
        a: Map.Entry<Pair<String, String>, *>,
        b: Map.Entry<Pair<String, String>, *>,
    ): Int {
        // Ids missing from classNm become empty strings and sort first.
        val ca = classNm[a.key.first].orEmpty()
        val cb = classNm[b.key.first].orEmpty()
        return compareValues(ca, cb)
    }
}
