/*
 * Turns a per-item key lambda into an index lookup; an out-of-range index throws.
 */
package com.sollelor.juniorcollege.ui.screens.notices

internal class NoticeItemKey(private val key: (Any?) -> Any, private val items: List<Any?>) :
    Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(items[index])
}
