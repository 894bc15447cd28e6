package com.sollelor.juniorcollege.ui.screens.students

/** Resolved academic names (course › stream … section) for one student. */
data class AcademicNames(
    val course: String = "",
    val stream: String = "",
    val className: String = "",
    val batch: String = "",
    val section: String = ""
)
