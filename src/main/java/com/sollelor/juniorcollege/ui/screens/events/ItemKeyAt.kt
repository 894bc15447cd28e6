/*
 * Turns a per-row key function into an index lookup; out-of-range indexes throw.
 */
package com.sollelor.juniorcollege.ui.screens.events

fun ItemKeyAt(key: (EventRow) -> Any, items: List<EventRow>): (Int) -> Any = { key(items[it]) }
