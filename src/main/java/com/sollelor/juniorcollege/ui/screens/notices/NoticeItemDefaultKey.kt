/*
 * A key function that ignores its argument and always returns null.
 */
package com.sollelor.juniorcollege.ui.screens.notices

internal object NoticeItemDefaultKey : Function1<Any?, Nothing?> {
    override fun invoke(it: Any?): Nothing? = null }
