package com.sollelor.juniorcollege.ui.screens.reports

// Maps a lazy-list index to the content type of the item at that index.
class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * Same range rule as keys: the index must be within items.
     */
    override fun invoke(index: Int) = contentType.invoke(items[index])
}
