package com.sollelor.juniorcollege.ui.screens.reports

import com.sollelor.juniorcollege.data.local.entity.StudentDocumentsEntity

/**
 * One document column with an id, a label and a getter that says whether a student's documents
 * record (null = none recorded) holds that document.
 */
data class DocColumn(
    val id: String,
    val label: String,
    /** Whether the record holds this column's document. */
    val get: (StudentDocumentsEntity?) -> Boolean,
)
