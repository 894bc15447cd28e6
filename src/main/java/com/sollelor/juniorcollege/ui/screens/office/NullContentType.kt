/*
 * A content-type function that returns null for every item.
 */
package com.sollelor.juniorcollege.ui.screens.office

object NullContentType : (Any?) -> Nothing? {
        override fun invoke(it: Any?): Nothing? = null
    }
