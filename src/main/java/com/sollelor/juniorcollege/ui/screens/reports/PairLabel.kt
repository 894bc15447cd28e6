/*
 * Joins both pair values with one space, printing null ones as "null".
 */
package com.sollelor.juniorcollege.ui.screens.reports

import kotlin.Pair

object PairLabel : (Pair<Any?, Any?>) -> CharSequence {
    override fun invoke(pair: Pair<Any?, Any?>): CharSequence {
        return "${pair.first} ${pair.second}"
    }
}
