/*
 * Defines the string codes recorded for how an enquiry arrived, the full list of them, and a
 * mapping from each code to its display label.
 */
package com.sollelor.juniorcollege.data.local.entity

/** How the enquiry came in. */
object EnquirySource {
    const val WALK_IN = "WALK_IN"
    const val PHONE = "PHONE"
    const val REFERRAL = "REFERRAL"
    const val SOCIAL_MEDIA = "SOCIAL_MEDIA"
    const val AGENT = "AGENT"
    const val SCHOOL_VISIT = "SCHOOL_VISIT"
    const val ADVERT = "ADVERT"
    const val WEBSITE = "WEBSITE"
    const val OTHER = "OTHER"

    /**
     * Lists all nine codes in declaration order, with OTHER last.
     */
    val ALL = listOf(WALK_IN, PHONE, REFERRAL, SOCIAL_MEDIA, AGENT, SCHOOL_VISIT, ADVERT, WEBSITE, OTHER)

    /**
     * OTHER has no branch of its own, so it and any unrecognised code both get the label "Other".
     */
    fun label(source: String): String = when (source) {
        WALK_IN -> "Walk-in"
        PHONE -> "Phone"
        REFERRAL -> "Referral"
        SOCIAL_MEDIA -> "Social media"
        AGENT -> "Agent"
        SCHOOL_VISIT -> "School visit"
        ADVERT -> "Advert / banner"
        WEBSITE -> "College website"
        else -> "Other"
    }
}
