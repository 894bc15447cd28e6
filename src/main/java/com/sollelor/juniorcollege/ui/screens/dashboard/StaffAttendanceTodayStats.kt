package com.sollelor.juniorcollege.ui.screens.dashboard

/** Today's staff-attendance counts. */
data class StaffAttendanceTodayStats(
  val total: Int = 0, val present: Int = 0, val absent: Int = 0, val leave: Int = 0
) { val unmarked: Int get() = (total - present - absent - leave).coerceAtLeast(0) }
