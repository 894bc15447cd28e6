/*
 * Orders entries keyed by id pairs with the supplied comparator and breaks its ties by the stream
 * name of each pair's second id, descending.
 */
package com.sollelor.juniorcollege.ui.screens.exam

internal class ClassThenStreamDescendingComparator(
    private val thenByDescending: Comparator<Map.Entry<Pair<String, String>, *>>,
    private val streamNm: Map<String, String>,
) : Comparator<Map.Entry<Pair<String, String>, *>> {
    override fun compare(
        a: Map.Entry<Pair<String, String>, *>,
        b: Map.Entry<Pair<String, String>, *>,
    ): Int {
        var c = thenByDescending.compare(a, b)
        if (c == 0) {
            // Operands swapped so stream names sort descending.
            val sa = streamNm[b.key.second].orEmpty()
            val sb = streamNm[a.key.second].orEmpty()
            // For example, when two entries tie, stream "Science" sorts before "Arts", and ids
            // missing from streamNm become empty and sort last.
            c = compareValues(sa, sb)
        }
        return c
    }
}
