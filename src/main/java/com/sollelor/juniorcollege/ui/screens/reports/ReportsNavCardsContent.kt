/*
 * Lays out the reports menu as seven ReportsNavCard entries stacked in the caller's column, each
 * with a title, subtitle and route, and separated by 8 dp spacers. Tapping a card runs its
 * onClick, which calls navigate() on the supplied NavController with that card's route string. The
 * cards appear in the order they are written here.
 */
package com.sollelor.juniorcollege.ui.screens.reports

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

/**
 * Declared on ColumnScope, so it can only be called inside a Column, and it adds no layout of its
 * own.
 */
@Composable
internal fun ColumnScope.ReportsNavCardsContent(navController: NavController) {
    // Each route must match a destination in the nav graph, or navigate() throws. The route key
    // here is the same string as the route.
    ReportsNavCard(
        title = "Daily Attendance Report",
        subtitle = "Class + stream + gender breakdown for any date (defaults to today)",
        route = "attendance_report",
        onClick = { navController.navigate("attendance_report") }
    )
    // Spacers sit only between cards, which gives six gaps for seven cards and none after the last
    // one.
    Spacer(Modifier.height(8.dp))
    ReportsNavCard(
        title = "Monthly Attendance Report",
        subtitle = "Per-student and per-class % for a whole month, with CSV export",
        route = "attendance_monthly",
        onClick = { navController.navigate("attendance_monthly") }
    )
    Spacer(Modifier.height(8.dp))
    // The 75% figure is subtitle text only; nothing here passes a threshold to the destination.
    ReportsNavCard(
        title = "Attendance Defaulters",
        subtitle = "Students below 75% for a month, with WhatsApp reminders",
        route = "attendance_defaulters",
        onClick = { navController.navigate("attendance_defaulters") }
    )
    Spacer(Modifier.height(8.dp))
    ReportsNavCard(
        title = "Absent 3+ Days in a Row",
        subtitle = "Students who have missed every day for 3 or more days — call the parent early",
        route = "consecutive_absentees",
        onClick = { navController.navigate("consecutive_absentees") }
    )
    Spacer(Modifier.height(8.dp))
    ReportsNavCard(
        title = "Parent Follow-ups",
        subtitle = "Calls and messages you promised to follow up — due today or overdue",
        route = "follow_ups",
        onClick = { navController.navigate("follow_ups") }
    )
    Spacer(Modifier.height(8.dp))
    ReportsNavCard(
        title = "Monthly Parent Report (WhatsApp)",
        subtitle = "Each student's attendance for the month and latest exam marks, sent to parents one by one",
        route = "monthly_parent_report",
        onClick = { navController.navigate("monthly_parent_report") }
    )
    // A new card goes after a spacer like this one, which keeps the gap pattern intact.
    Spacer(Modifier.height(8.dp))
    ReportsNavCard(
        title = "Parent Contacts (VCF)",
        subtitle = "Parents' numbers as a contacts file — import it and make WhatsApp broadcast lists",
        route = "parent_contacts",
        onClick = { navController.navigate("parent_contacts") }
    )
}
