/*
 * Orders entries keyed by a stream id by the mapped stream name, descending; ids missing from
 * streamNm become empty and sort last.
 */
package com.sollelor.juniorcollege.ui.screens.exam

internal class PracticalStreamDescendingComparator(
    private val streamNm: Map<String, String>,
) : Comparator<Map.Entry<String, *>> {
    override fun compare(
        a: Map.Entry<String, *>,
        b: Map.Entry<String, *>,
    ): Int {
        // Operands swapped so stream names sort descending.
        val sa = streamNm[b.key].orEmpty()
        val sb = streamNm[a.key].orEmpty()
        return compareValues(sa, sb)
    }
}
