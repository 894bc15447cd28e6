/*
 * Click handler that starts the CSV result launcher with the fixed at_risk_students.csv name as
 * its input.
 */
package com.sollelor.juniorcollege.ui.screens.reports

import androidx.activity.compose.ManagedActivityResultLauncher

class ExportCsvAction(
    private val csvLauncher: ManagedActivityResultLauncher<String, *>
) : () -> Unit {
    override fun invoke() {
        csvLauncher.launch("at_risk_students.csv")
    }
}
