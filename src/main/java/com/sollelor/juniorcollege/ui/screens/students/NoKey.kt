/*
 * Function that accepts any value, including null, and always returns null.
 */
package com.sollelor.juniorcollege.ui.screens.students

private object NoKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Nothing? = null
}
