/*
 * Turns an AdmissionPipeline.Pending into seven labelled buckets, each headed by its count. A tap
 * on a label expands its enquiries below it, and a tap on a student hands that enquiry's id to the
 * caller's open callback. Each bucket keeps its own expanded flag, so opening one leaves the
 * others as they are.
 */
package com.sollelor.juniorcollege.ui.screens.admissions

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.sollelor.juniorcollege.data.local.entity.EnquiryEntity
import com.sollelor.juniorcollege.data.local.entity.EnquiryStatus
import com.sollelor.juniorcollege.util.AdmissionPipeline

/**
 * The buckets that need a person to act (or at least a reason we can name).
 */
@Composable
internal fun ColumnScope.PendingRowsSection(p: AdmissionPipeline.Pending, open: (Long) -> Unit) {
    // The count comes from the list size and is put in front of the label, so three entries read
    // "3 confirmed, not yet on SAMS". Rows always appear in this fixed order, even when empty.
    PendingRow("${p.confirmedNoSams.size} confirmed, not yet on SAMS", p.confirmedNoSams, open)
    PendingRow("${p.awaitingGovtList.size} on SAMS, waiting for the govt list", p.awaitingGovtList, open)
    PendingRow("${p.notSelected.size} not selected — can apply in the next phase", p.notSelected, open)
    PendingRow("${p.selectedNotEnrolled.size} govt-selected, not yet enrolled", p.selectedNotEnrolled, open)
    PendingRow("${p.enrolledNotMigrated.size} enrolled, not yet migrated to students", p.enrolledNotMigrated, open)
    PendingRow("${p.stuck.size} with no movement for a while (follow up)", p.stuck, open)
    PendingRow("${p.tokenHeldLeft.size} left with the token still held (refund or keep)", p.tokenHeldLeft, open)
}

/** One bucket: its label, and a tap lists its students; a student's name opens the enquiry. */
@Composable
private fun PendingRow(label: String, list: List<EnquiryEntity>, open: (Long) -> Unit) {
    // The flag is held with plain remember, so it starts collapsed each time this row enters
    // composition and is not kept through saved state.
    var expanded by remember { mutableStateOf(false) }
    // An empty bucket is greyed with the outline colour and its click is disabled, so it cannot be
    // opened. If a list empties while open, the loop below simply draws nothing.
    Text(
        label,
        Modifier.fillMaxWidth().clickable(enabled = list.isNotEmpty()) { expanded = !expanded }.padding(vertical = 6.dp),
        color = if (list.isEmpty()) MaterialTheme.colorScheme.outline else MaterialTheme.colorScheme.onSurface,
    )
    if (expanded) for (e in list) {
        // Each entry shows the student's name and the readable status label, and is indented 16 dp
        // to sit under its bucket.
        Text(
            "${e.studentName}  •  ${EnquiryStatus.label(e.status)}",
            Modifier.fillMaxWidth().clickable { open(e.id) }.padding(start = 16.dp, top = 4.dp, bottom = 4.dp),
            color = MaterialTheme.colorScheme.primary,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}
