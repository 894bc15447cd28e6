package com.sollelor.juniorcollege.ui.screens.csv

/** Content type lookup that gives every item no content type. */
object NullContentType : Function1<Any?, Any?> {
    /**
     * Ignores its argument, including null, and always returns null.
     */
    override fun invoke(item: Any?) = null
}
