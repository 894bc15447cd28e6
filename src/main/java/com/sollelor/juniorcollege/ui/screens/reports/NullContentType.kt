/*
 * Function object that ignores its argument and returns null for every input.
 */
package com.sollelor.juniorcollege.ui.screens.reports

internal object NullContentType : (Any?) -> Nothing? {
    override fun invoke(it: Any?): Nothing? = null
}
