package com.sollelor.juniorcollege.ui.screens.reports

internal class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * Looks up the item at the index first, so the index must be within range.
     */
    override fun invoke(it: Int): Any? = contentType(items[it])
}
