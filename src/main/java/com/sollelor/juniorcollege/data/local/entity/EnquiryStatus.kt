package com.sollelor.juniorcollege.data.local.entity

/**
 * Admissions pipeline stages. An enquiry walks forward through
 * these; LEFT is the one branch that exits the funnel.
 */
object EnquiryStatus {
    const val ENQUIRY = "ENQUIRY"
    const val CONFIRMED = "CONFIRMED"
    const val SAMS_SUBMITTED = "SAMS_SUBMITTED"
    const val SELECTED = "SELECTED"
    const val ENROLLED = "ENROLLED"
    const val LEFT = "LEFT"

    /** The forward funnel, in order. LEFT intentionally sits outside it. */
    val PIPELINE = listOf(ENQUIRY, CONFIRMED, SAMS_SUBMITTED, SELECTED, ENROLLED)
    /**
     * ALL is PIPELINE with LEFT appended, so normalize keeps LEFT, while rank still gives -1 for
     * it.
     */
    val ALL = PIPELINE + LEFT

    /** Map other stage codes onto the current ladder; unknown codes become ENQUIRY. */
    fun normalize(status: String): String = when (status) {
        "NEW", "CONTACTED", "VISITED", "FORM_ISSUED" -> ENQUIRY
        "APPLIED" -> SAMS_SUBMITTED
        "ADMITTED" -> ENROLLED
        "DROPPED" -> LEFT
        else -> if (status in ALL) status else ENQUIRY
    }

    /**
     * Labels go through normalize first, so APPLIED shows as "SAMS submitted"; the else branch
     * only ever receives LEFT.
     */
    fun label(status: String): String = when (normalize(status)) {
        ENQUIRY -> "Enquiry"
        CONFIRMED -> "Confirmed"
        SAMS_SUBMITTED -> "SAMS submitted"
        SELECTED -> "Govt selected"
        ENROLLED -> "Enrolled"
        else -> "Left"
    }

    /** Position in the forward ladder; 0-based, or -1 for LEFT. */
    fun rank(status: String): Int = PIPELINE.indexOf(normalize(status))

    /** Still being chased (open leads), as opposed to enrolled or left. */
    fun isOpen(status: String): Boolean = rank(status) in 0..3
}
