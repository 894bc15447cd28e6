package com.sollelor.juniorcollege.ui.screens.students

/** Raw mark-row text as entered for editing. */
data class MarkInput(
    val marks: String = "",
    val max: String = "100",
    val absent: Boolean = false
)
