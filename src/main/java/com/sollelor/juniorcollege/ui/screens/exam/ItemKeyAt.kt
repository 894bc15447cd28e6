package com.sollelor.juniorcollege.ui.screens.exam

/**
 * Resolves the key of the item at the given index.
 */
private class ItemKeyAt(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    /**
     * An index outside items throws IndexOutOfBoundsException before key runs.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
