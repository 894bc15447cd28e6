/*
 * Turns a per-row content-type function into an index-based lookup over items.
 */
package com.sollelor.juniorcollege.ui.screens.events

fun ItemContentTypeAt(contentType: (EventRow) -> Any?, items: List<EventRow>): (Int) -> Any? = { contentType(items[it]) }
