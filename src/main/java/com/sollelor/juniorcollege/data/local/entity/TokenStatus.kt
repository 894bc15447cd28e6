/*
 * Holds the four token settlement status strings, their ordered list and a mapping from status to
 * display label.
 */
package com.sollelor.juniorcollege.data.local.entity

/**
 * Settlement status of tokens and their display labels.
 */
object TokenStatus {
    const val HELD = "HELD"
    const val ADJUSTED = "ADJUSTED"
    const val REFUNDED = "REFUNDED"
    const val KEPT = "KEPT"

    val ALL = listOf(HELD, ADJUSTED, REFUNDED, KEPT)

    /**
     * Any other string gets the else placeholder.
     */
    fun label(status: String): String = when (status) {
        HELD -> "Held"
        ADJUSTED -> "Adjusted in fees"
        REFUNDED -> "Refunded"
        KEPT -> "Kept (not refunded)"
        else -> "\u2014"
    }
}
