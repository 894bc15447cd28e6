/*
 * Holds the string values stored for a scholarship's status and turns each one into a display
 * label.
 */
package com.sollelor.juniorcollege.data.local.entity

/** Lifecycle of a scholarship application, stored as a string. */
object ScholarshipStatus {
    const val NOT_APPLIED = "NOT_APPLIED"
    const val APPLIED = "APPLIED"
    const val VERIFIED = "VERIFIED"
    const val SANCTIONED = "SANCTIONED"
    const val REJECTED = "REJECTED"

    val ALL = listOf(NOT_APPLIED, APPLIED, VERIFIED, SANCTIONED, REJECTED)

    /**
     * Any unlisted string, including NOT_APPLIED or an empty value, falls to the else branch and
     * reads as Not applied.
     */
    fun label(status: String): String = when (status) {
        APPLIED -> "Applied"
        VERIFIED -> "Verified by college"
        SANCTIONED -> "Sanctioned"
        REJECTED -> "Rejected"
        else -> "Not applied"
    }
}
