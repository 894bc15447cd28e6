/*
 * Builds the exams section of the reports screen as a column of navigation cards, each opening its
 * route on the shared NavController when tapped. The class holds only the controller. Its body is
 * a ColumnScope member extension, so it can be called only where both a Column's scope and an
 * instance of this class are receivers. Cards appear top to bottom in fixed source order with an 8
 * dp spacer between neighbours, and the last card is added only when the exams check passes.
 */
package com.sollelor.juniorcollege.ui.screens.reports

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import com.sollelor.juniorcollege.ui.canUse

class ExamsGroupContent(private val navController: NavController) {
    /**
     * Because this is a member extension, callers write invoke() inside with(instance) { } within
     * a Column's content lambda; outside a ColumnScope receiver it does not resolve.
     */
    @Composable
    operator fun ColumnScope.invoke() {
        // On every card, route is the same string as the navigate target, so rename both
        // together.
        ReportsNavCard(
            title = "Exam Result Sheet",
            subtitle = "Every student's total, % and division for an exam by class + stream",
            route = "exam_result_sheet",
            onClick = { navController.navigate("exam_result_sheet") },
        )
        // Spacers sit only between cards, so the column has no leading or trailing gap; adding a
        // card means adding exactly one spacer with it.
        Spacer(Modifier.height(8.dp))
        // Each call to navigate passes a bare route with no options, so repeated taps push
        // repeated back-stack entries. If the route is not registered in the controller's graph,
        // navigate throws.
        ReportsNavCard(
            title = "Exam Analysis",
            subtitle = "Pass rate, toppers, weakest subjects, and who improved or dropped since the last exam",
            route = "exam_analysis",
            onClick = { navController.navigate("exam_analysis") },
        )
        Spacer(Modifier.height(8.dp))
        ReportsNavCard(
            title = "Form Fill-Up Status",
            subtitle = "+2 Second Year board-exam form fill-up (October) — who's done, who's pending",
            route = "form_fillup_report",
            onClick = { navController.navigate("form_fillup_report") },
        )
        Spacer(Modifier.height(8.dp))
        ReportsNavCard(
            title = "Board Exam Readiness",
            subtitle = "+2 Second Year — one view for form fill-up, govt numbers, documents & attendance gaps",
            route = "board_exam_readiness",
            onClick = { navController.navigate("board_exam_readiness") },
        )
        Spacer(Modifier.height(8.dp))
        ReportsNavCard(
            title = "At-Risk Students",
            subtitle = "Below 75% attendance or failing the latest exam",
            route = "at_risk_students",
            onClick = { navController.navigate("at_risk_students") },
        )
        Spacer(Modifier.height(8.dp))
        ReportsNavCard(
            title = "Marks Entry Tracker",
            subtitle = "For an exam: which class + subject still has marks to enter, and whose subject it is",
            route = "marks_tracker",
            onClick = { navController.navigate("marks_tracker") },
        )
        Spacer(Modifier.height(8.dp))
        ReportsNavCard(
            title = "Board Results & Toppers",
            subtitle = "+2 board marks for each student, pass % by stream, toppers and a toppers poster PDF",
            route = "board_results",
            onClick = { navController.navigate("board_results") },
        )
        Spacer(Modifier.height(8.dp))
        ReportsNavCard(
            title = "Teacher Workload",
            subtitle = "Periods a week for every teacher from the timetable, busiest day, free periods, clashes",
            route = "teacher_workload",
            onClick = { navController.navigate("teacher_workload") },
        )
        // Shown only when the current role may use exams.
        if (canUse("exams")) {
            // The spacer sits inside the condition so that when this card is hidden, no stray 8 dp
            // gap trails Teacher Workload.
            Spacer(Modifier.height(8.dp))
            ReportsNavCard(
                title = "Enter Class Marks",
                subtitle = "Type a whole class's marks for one subject on a single screen",
                route = "class_marks_entry",
                onClick = { navController.navigate("class_marks_entry") },
            )
        }

    }

}
