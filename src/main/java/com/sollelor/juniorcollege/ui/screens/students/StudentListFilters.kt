package com.sollelor.juniorcollege.ui.screens.students

/** Roster filters for the student list. */
data class StudentListFilters(
    val classId: Long? = null,
    val streamId: Long? = null,
    val batchId: Long? = null,
)
