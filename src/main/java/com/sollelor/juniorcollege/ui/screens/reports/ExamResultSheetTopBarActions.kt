/*
 * Draws the five top-bar buttons for the exam result sheet and links each one to its own action
 * object. Every button needs a non-null sheet, and the rank and share-report buttons also need at
 * least one entered row. Rank and share-report only set MutableState flags passed in by the
 * caller. Report cards go through the view model, while export and text share use the sheet
 * captured here.
 */
package com.sollelor.juniorcollege.ui.screens.reports

import android.content.Context
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Assignment
import androidx.compose.material.icons.filled.Leaderboard
import androidx.compose.material.icons.filled.Mail
import androidx.compose.material.icons.filled.PictureAsPdf
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

internal class ExamResultSheetTopBarActions(
    private val sheet: State<ResultSheet?>,
    private val showRank: MutableState<Boolean>,
    private val viewModel: ExamResultSheetViewModel,
    private val context: Context,
    private val showShareDialog: MutableState<Boolean>,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
                    // Reading sheet.value during composition subscribes to it. A new sheet
                    // therefore recomposes the bar and rebuilds the actions around that sheet.
                    val s = sheet.value
                    // Rank and share-report actions need at least one entered row
                    IconButton(
                        onClick = ShowRankAction(showRank),
                        enabled = s?.rows?.any { it.entered } == true,
                    ) { Icon(Icons.Default.Leaderboard, "Rank") }
                    // Report cards take no sheet argument and rely only on the view model and the
                    // context.
                    IconButton(onClick = ReportCardsPdfAction(viewModel, context), enabled = s != null) {
                        Icon(Icons.Default.Assignment, "Report cards")
                    }
                    // Export and text share keep the snapshot s. Their own null check makes a
                    // click with no sheet do nothing.
                    IconButton(onClick = ExportResultSheetAction(s, context), enabled = s != null) {
                        Icon(Icons.Default.PictureAsPdf, "Export PDF", tint = MaterialTheme.colorScheme.error)
                    }
                    IconButton(onClick = ShareResultSheetTextAction(s, context), enabled = s != null) {
                        Icon(Icons.Default.Share, "Share text")
                    }
                    IconButton(
                        onClick = ShowShareDialogAction(showShareDialog),
                        enabled = s?.rows?.any { it.entered } == true,
                    ) { Icon(Icons.Default.Mail, "Share report") }
    }
}
