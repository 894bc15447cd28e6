/*
 * Builds the records section of the reports screen: ten navigation cards for student-data checks,
 * photo tools, certificates, holidays, ID cards and the annual report, each opening its route on
 * the shared NavController. As in the exams group, the body is a ColumnScope member extension, so
 * a caller needs both a Column scope and this instance as receivers. Cards appear in fixed source
 * order with an 8 dp spacer between neighbours.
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
 * Takes only the controller and keeps no UI state, so every composition emits the same ten cards.
 */
class RecordsGroupContent(private val navController: NavController) {
    /**
     * Nothing here is conditional, unlike the exams group, so all ten cards show whenever this
     * group is rendered.
     */
    @Composable
    operator fun ColumnScope.invoke() {
        // Arguments are positional in the order title, subtitle, route, click handler.
        // Reordering ReportsNavCard's string parameters would swap them without a compile error.
        // Each card's route matches its navigate target.
        ReportsNavCard(
            "Missing Details",
            "Students missing a photo, contact, DOB, parents, address, caste, PEN, APAAR, session, subjects or MIL — by class, with Excel",
            "data_quality",
            { navController.navigate("data_quality") },
        )
        // Each 8 dp spacer separates two cards, with none before Missing Details or after Annual
        // Report, so adding a card means adding one spacer with it.
        Spacer(Modifier.height(8.dp))
        // Tapping calls navigate with no options, so repeated taps stack duplicate destinations. A
        // route missing from the controller's graph makes navigate throw.
        ReportsNavCard(
            "Photo Mode",
            "Take the missing student photos one after another with the camera",
            "photo_mode",
            { navController.navigate("photo_mode") },
        )
        Spacer(Modifier.height(8.dp))
        ReportsNavCard(
            "Passport Photos",
            "Crop a class's photos to passport size around the face, save them, and get all as one ZIP (ROLLNO-NAME.jpg)",
            "passport_photos",
            { navController.navigate("passport_photos") },
        )
        Spacer(Modifier.height(8.dp))
        ReportsNavCard(
            "Duplicate Finder",
            "Students who look like they were entered twice (name + DOB, phone, PEN, APAAR…)",
            "duplicate_students",
            { navController.navigate("duplicate_students") },
        )
        Spacer(Modifier.height(8.dp))
        ReportsNavCard(
            "Certificate Report",
            "Which admission documents each student is missing — pick columns, CSV/PDF",
            "certificate_report",
            { navController.navigate("certificate_report") },
        )
        Spacer(Modifier.height(8.dp))
        ReportsNavCard(
            "Certificate Register",
            "Every numbered certificate issued (ABCD/2026/0001…), with cancel and CSV",
            "certificate_register",
            { navController.navigate("certificate_register") },
        )
        Spacer(Modifier.height(8.dp))
        ReportsNavCard(
            "Holiday Calendar",
            "Mark Sundays / holidays so they're left out of attendance %",
            "holidays",
            { navController.navigate("holidays") },
        )
        Spacer(Modifier.height(8.dp))
        ReportsNavCard(
            "Student ID Cards",
            "ID cards for a whole class, for the PVC card printer (one card per page, card size)",
            "id_cards",
            { navController.navigate("id_cards") },
        )
        Spacer(Modifier.height(8.dp))
        ReportsNavCard(
            "Merit Certificates",
            "Prize or participation certificates for a whole event at once — also added to achievements",
            "merit_certificates",
            { navController.navigate("merit_certificates") },
        )
        Spacer(Modifier.height(8.dp))
        ReportsNavCard(
            "Annual Report (PDF)",
            "The session in one printable report — strength, results, toppers, achievements, events with photos",
            "annual_report",
            { navController.navigate("annual_report") },
        )
    }

}
