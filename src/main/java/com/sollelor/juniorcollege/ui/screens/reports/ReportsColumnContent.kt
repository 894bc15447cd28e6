/*
 * Holds a NavController and, when invoked inside a column, emits two navigation cards separated by
 * an 8 dp spacer. Clicking a card navigates to that card's own route.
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
 * Content of the finance report group: entry cards for the fees defaulters and fee collection reports.
 */
internal class ReportsColumnContent(private val navController: NavController) : (@Composable (ColumnScope) -> Unit) {
    @Composable
    override fun invoke(reportGroup: ColumnScope) {
        // Each card's click navigates to a fixed route string that is the same text as its third
        // argument.
        ReportsNavCard(
            "Fees Defaulters",
            "Students with a pending balance, grouped by class, with WhatsApp reminders",
            "fees_defaulters",
        ) { navController.navigate("fees_defaulters") }
        Spacer(Modifier.height(8.dp))
        ReportsNavCard(
            "Fee Collection",
            "Total collected in a date range, day-wise, with PDF / CSV",
            "fee_collection",
        ) { navController.navigate("fee_collection") }
    }
}
