package com.sollelor.juniorcollege.util

/**
 * One student ID card as [DocPdf.idCards] prints it. [courseFrom] and [courseTo] are the first
 * and last year of the course (see [AcademicSession.courseSpan]); blank when not known.
 */
data class IdCardData(
    val name: String,
    val fatherName: String,
    val roll: String,
    val dob: String,
    val stream: String,
    val address: String,
    val parentPhone: String,
    val courseFrom: String,
    val courseTo: String,
    val photoUri: String?,
) {
    /** The course session as printed beside the photo, e.g. "2024-26". */
    val session: String
        get() = if (courseFrom.isBlank() || courseTo.isBlank()) courseFrom else "$courseFrom-${courseTo.takeLast(2)}"

    /** The card is valid to the end of the course. */
    val validUpto: String get() = courseTo
}
