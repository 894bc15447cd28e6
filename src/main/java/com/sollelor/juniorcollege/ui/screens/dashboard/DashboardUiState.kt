package com.sollelor.juniorcollege.ui.screens.dashboard

/** Student counts and today's attendance for the Dashboard's stat cards; all zero until loaded. */
data class DashboardUiState(
    val totalStudents: Int = 0,
    val activeStudents: Int = 0,
    val inactiveStudents: Int = 0,
    val boys: Int = 0,
    val girls: Int = 0,
    val markedToday: Int = 0,
    val presentToday: Int = 0,
    val absentToday: Int = 0,
    val attendancePercent: Double = 0.0,
)
