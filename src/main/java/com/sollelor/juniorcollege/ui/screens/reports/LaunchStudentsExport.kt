/*
 * Callback that launches the stored activity-result launcher with the fixed input string
 * students_report.csv.
 */
package com.sollelor.juniorcollege.ui.screens.reports

import androidx.activity.compose.ManagedActivityResultLauncher

internal class LaunchStudentsExport(private val exportLauncher: ManagedActivityResultLauncher<String, *>) :
    (() -> Unit) {
    override fun invoke() {
        exportLauncher.launch("students_report.csv")
    }
}
