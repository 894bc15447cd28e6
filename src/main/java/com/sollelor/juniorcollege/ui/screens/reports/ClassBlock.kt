package com.sollelor.juniorcollege.ui.screens.reports

/** One class: its groups plus the class-wide total. */
data class ClassBlock(
    val className: String,
    val classId: Long?,
    val groups: List<GroupBlock>,
    val classTotal: GenderLine,
)
