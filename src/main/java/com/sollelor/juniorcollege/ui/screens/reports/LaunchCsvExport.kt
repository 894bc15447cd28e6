/*
 * Turns an activity-result launcher into a no-argument callback that launches it with a fixed CSV
 * file name.
 */
package com.sollelor.juniorcollege.ui.screens.reports

import androidx.activity.compose.ManagedActivityResultLauncher

internal class LaunchCsvExport(private val launcher: ManagedActivityResultLauncher<String, *>) : () -> Unit {
    override fun invoke() { launcher.launch("board_exam_readiness.csv") }
}
