package com.sollelor.juniorcollege.ui.screens.timetable

/** Editable copy of a period row: number, label and start/end times. */
data class EditablePeriod(val number: Int, val label: String, val start: String, val end: String)
