/*
 * Pairs a student with a document record that may be absent, and derives which document columns
 * are unmet and a one-line status.
 */
package com.sollelor.juniorcollege.ui.screens.reports

import com.sollelor.juniorcollege.data.local.entity.StudentDocumentsEntity
import com.sollelor.juniorcollege.data.local.entity.StudentEntity
import com.sollelor.juniorcollege.util.FlexibleDate

/** A student's current document status (null docs = nothing recorded yet). */
data class CertRow(val student: StudentEntity, val docs: StudentDocumentsEntity?) {
    /**
     * A column is missing when its get returns false for docs, which may be null.
     */
    fun missing(columns: List<DocColumn>): List<DocColumn> =
        columns.filter { !it.get(docs) }
    fun statusText(): String {
        // The status is empty with no record or a blank docTaken; each optional part is added only
        // if non-blank, e.g. only givenBy set gives "<docTaken> by <givenBy>".
        val d = docs ?: return ""
        if (d.docTaken.isBlank()) return ""
        return buildString {
            append(d.docTaken)
            if (d.takenDate.isNotBlank()) {
                append(" — taken ${FlexibleDate.toDisplay(d.takenDate)}")
            }
            if (d.givenBy.isNotBlank()) append(" by ${d.givenBy}")
            if (d.expectedReturnDate.isNotBlank()) {
                append(", due back ${FlexibleDate.toDisplay(d.expectedReturnDate)}")
            }
        }
    }
}
