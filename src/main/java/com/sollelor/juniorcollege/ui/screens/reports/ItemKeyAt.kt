package com.sollelor.juniorcollege.ui.screens.reports

// Maps a lazy-list index to the key of the item at that index.
class ItemKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * Throws if index falls outside items, so items must match the list's count.
     */
    override fun invoke(index: Int) = key.invoke(items[index])
}
