package com.sollelor.juniorcollege.ui.screens.admissions

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import com.sollelor.juniorcollege.util.AdmissionPipeline

/**
 * The buckets that need a person to act (or at least a reason we can name).
 */
@Composable
private fun ColumnScope.PendingRowsSection(p: AdmissionPipeline.Pending, open: (Long) -> Unit) {
    // Each count comes from the same list handed to its row, so a label's number always matches
    // the list it opens.
    PendingRow("${p.confirmedNoSams.size} confirmed, not yet on SAMS", p.confirmedNoSams, open)
    PendingRow("${p.awaitingGovtList.size} on SAMS, waiting for the govt list", p.awaitingGovtList, open)
    PendingRow("${p.notSelected.size} not selected — can apply in the next phase", p.notSelected, open)
    PendingRow("${p.selectedNotEnrolled.size} govt-selected, not yet enrolled", p.selectedNotEnrolled, open)
    PendingRow("${p.enrolledNotMigrated.size} enrolled, not yet migrated to students", p.enrolledNotMigrated, open)
    // Stuck and token-held are follow-up buckets, listed after the stage rows.
    PendingRow("${p.stuck.size} with no movement for a while (follow up)", p.stuck, open)
    PendingRow("${p.tokenHeldLeft.size} left with the token still held (refund or keep)", p.tokenHeldLeft, open)
}
