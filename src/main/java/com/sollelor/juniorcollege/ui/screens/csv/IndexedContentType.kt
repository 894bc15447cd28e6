package com.sollelor.juniorcollege.ui.screens.csv

/** Maps a list index to the content type of the item at that index. */
class IndexedContentType<T>(
    private val contentType: Function1<T, Any?>,
    private val items: List<T>
) : Function1<Int, Any?> {
    /**
     * i must lie in 0 until items.size, or items[i] throws.
     */
    override fun invoke(i: Int) =
        contentType(items[i])
}
