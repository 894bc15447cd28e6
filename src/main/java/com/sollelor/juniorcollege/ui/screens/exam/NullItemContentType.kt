/*
 * Selector that gives every item a null content type, whatever the item.
 */
package com.sollelor.juniorcollege.ui.screens.exam

private object NullItemContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
