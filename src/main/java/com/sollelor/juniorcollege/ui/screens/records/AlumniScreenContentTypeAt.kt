/*
 * Maps a list index to that AlumniRow's content type by applying contentType to items[index].
 */
package com.sollelor.juniorcollege.ui.screens.records

private class AlumniScreenContentTypeAt(
    private val contentType: Function1<Any?, Nothing?>,
    private val items: List<AlumniRow>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? =
        contentType.invoke(items[index])
}
