package com.sollelor.juniorcollege.ui.screens.reports

import kotlin.Pair

/**
 * Joins both halves with one space; a null half prints as "null".
 */
object PairLabel : (Pair<Any?, Any?>) -> CharSequence {
    override fun invoke(p1: Pair<Any?, Any?>): CharSequence {
        return "${p1.first} ${p1.second}"
    }
}
