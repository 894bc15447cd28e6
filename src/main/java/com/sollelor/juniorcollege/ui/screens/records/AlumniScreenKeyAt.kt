/*
 * Maps a list index to a key by applying key to items[index].
 */
package com.sollelor.juniorcollege.ui.screens.records

private class AlumniScreenKeyAt(
    private val key: Function1<Any, Any>,
    private val items: List<AlumniRow>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any =
        key.invoke(items[index])
}
