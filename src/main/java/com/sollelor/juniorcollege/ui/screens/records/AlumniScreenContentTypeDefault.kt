/*
 * A content-type function that returns null for any item it is given.
 */
package com.sollelor.juniorcollege.ui.screens.records

private object AlumniScreenContentTypeDefault : Function1<Any?, Nothing?> {
    override fun invoke(it: Any?): Nothing? = null
}
