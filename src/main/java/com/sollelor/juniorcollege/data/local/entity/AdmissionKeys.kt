/*
 * Builds the string keys for admission setting rows, combining fixed keys with keys derived per
 * stream or per phase.
 */
package com.sollelor.juniorcollege.data.local.entity

/** Keys for [AdmissionSettingEntity] rows. */
object AdmissionKeys {
    const val SESSION = "session"
    /**
     * Trims and lowercases the stream name, so " Science " and "science" both give
     * "seats:science".
     */
    fun seats(streamName: String) = "seats:${streamName.trim().lowercase()}"
    const val REMIND_CONFIRMED = "remind:confirmed"
    const val REMIND_ENQUIRY = "remind:enquiry"
    fun deadline(phase: Int) = "deadline:$phase"
}
