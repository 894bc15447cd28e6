/*
 * Maps a list index to that item's content type by applying the given selector to the item.
 */
package com.sollelor.juniorcollege.ui.screens.exam

private class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
