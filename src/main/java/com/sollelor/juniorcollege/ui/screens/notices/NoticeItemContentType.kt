/*
 * Adapts a per-item content-type lambda into an index lookup over a fixed list.
 */
package com.sollelor.juniorcollege.ui.screens.notices

internal class NoticeItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
