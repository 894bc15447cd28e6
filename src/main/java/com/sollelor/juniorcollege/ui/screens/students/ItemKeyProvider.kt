/*
 * Turns a per-item key function into a lookup by index; out-of-range indexes throw.
 */
package com.sollelor.juniorcollege.ui.screens.students

private class ItemKeyProvider<T : Any>(
    private val key: (T) -> Any,
    private val items: List<T>
) : (Int) -> Any {
    override fun invoke(index: Int) = key(items[index])
}
