package com.sollelor.juniorcollege.ui.screens.timetable

/** Shared holder for the [date] passed along when navigating. */
object CoverNav {
    /**
     * Null means no date was set; the value stays until overwritten.
     */
    var date: String? = null
}
