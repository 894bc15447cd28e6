/*
 * Returns a function that ignores its argument and always yields null as the content type.
 */
package com.sollelor.juniorcollege.ui.screens.events

fun NullContentType(): (Any?) -> Nothing? = { null }
