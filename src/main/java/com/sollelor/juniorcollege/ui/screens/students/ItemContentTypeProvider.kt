/*
 * Turns a per-item content-type function into a lookup by index over a fixed list.
 */
package com.sollelor.juniorcollege.ui.screens.students

private class ItemContentTypeProvider<T : Any>(
    private val contentType: (T) -> Any?,
    private val items: List<T>
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
