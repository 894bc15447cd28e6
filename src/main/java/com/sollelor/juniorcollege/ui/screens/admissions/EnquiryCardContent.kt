/*
 * Renders one admission enquiry as a card: a name and status header, the enquiry code, contact and
 * class lines, pipeline tags, a follow-up reminder, the first note line and contact buttons. The
 * caller supplies the pipeline stage, the due flag, today's date and the migration check, so the
 * card only formats what it is given. A successful WhatsApp launch is logged through the view
 * model; a dial is not.
 */
package com.sollelor.juniorcollege.ui.screens.admissions

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.core.net.toUri
import com.sollelor.juniorcollege.R
import com.sollelor.juniorcollege.data.local.entity.EnquiryEntity
import com.sollelor.juniorcollege.data.local.entity.EnquirySource
import com.sollelor.juniorcollege.data.local.entity.EnquiryStatus
import com.sollelor.juniorcollege.util.AdmissionPipeline
import com.sollelor.juniorcollege.util.ContactActions
import com.sollelor.juniorcollege.util.FlexibleDate

@Composable
fun EnquiryCardContent(
    entity: EnquiryEntity, row: EnquiryRow, isAdmin: Boolean, stage: String,
    due: Boolean, today: String, context: Context,
    viewModel: EnquiriesViewModel, userName: String,
    notMigrated: (EnquiryEntity) -> Boolean
) {
    Column(Modifier.padding(12.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(entity.studentName, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
            // The " (not selected)" suffix appears only when the stage is SAMS_SUBMITTED and the
            // government result is NOT_SELECTED. The colour is primary for ENROLLED, outline for
            // LEFT and tertiary for every other stage.
            Text(EnquiryStatus.label(entity.status) +
                    if (stage == "SAMS_SUBMITTED" && entity.govtResult == "NOT_SELECTED") " (not selected)" else "",
                style = MaterialTheme.typography.labelLarge,
                color = if (stage == "ENROLLED") {
                    MaterialTheme.colorScheme.primary
                } else if (stage == "LEFT") {
                    MaterialTheme.colorScheme.outline
                } else {
                    MaterialTheme.colorScheme.tertiary
                })
        }
        Text(
            enquiryCode(entity),
            style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.outline
        )
        (listOf(
            if (entity.fatherName.isNotBlank()) "s/o ${entity.fatherName}" else "",
            entity.mobile, entity.address
        ).filter { it.isNotBlank() }).joinToString("  •  ").takeIf { it.isNotBlank() }?.let {
            // Reached only when at least one of father, mobile or address is non-blank. Blank
            // parts are filtered out before joining, so separators never double up.
            Text(it, style = MaterialTheme.typography.bodySmall)
        }
        // Unlike the contact line, this Text is always emitted. It shows an empty string if the
        // stream, source label and hostel tag are all blank.
        Text(
            listOf(
                row.classStream,
                EnquirySource.label(entity.source),
                if (entity.needsHostel) "Hostel" else ""
            ).filter { it.isNotBlank() }.joinToString("  •  "),
            style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.outline,
        )
        // Absent tags become null and are dropped. The token amount shows only to admins and only
        // when it is positive, and phase 0 is hidden. notMigrated is checked first, so an entity
        // it flags reads "Not migrated yet" even when its stage is ENROLLED.
        listOfNotNull(
            (if (entity.tokenAmount > 0 && isAdmin) "Token ₹${entity.tokenAmount}" else null),
            (if (entity.samsRef.isNotBlank()) "SAMS ${entity.samsRef}" else null),
            (if (entity.phase > 0) "Phase ${entity.phase}" else null),
            when {
                notMigrated(entity) -> "Not migrated yet"
                stage == "ENROLLED" -> "Migrated ${entity.admittedAdmissionNo}"
                else -> null
            },
            (if (stage == "LEFT" && entity.leftReason.isNotBlank()) {
                "Left: ${entity.leftReason}"
            } else null)
        ).takeIf { it.isNotEmpty() }?.let {
            // The whole tag line is skipped when no tag applies.
            Text(
                it.joinToString("  •  "),
                style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.primary
            )
        }
        // The reminder appears only for open statuses that have a follow-up date.
        if (entity.followUpDate.isNotBlank() && EnquiryStatus.isOpen(entity.status)) {
            // "Overdue" wording needs both due and a date that sorts before today as a plain
            // string comparison. For example, if due is true and the date equals today, the text
            // reads "Follow up on" but is still coloured as an error.
            Text(
                (if (due && entity.followUpDate < today) "Follow-up overdue — " else "Follow up on ") +
                        FlexibleDate.toDisplay(entity.followUpDate),
                style = MaterialTheme.typography.labelLarge,
                color = if (due) {
                    MaterialTheme.colorScheme.error
                } else {
                    MaterialTheme.colorScheme.primary
                }
            )
        }
        // Only the first non-blank line of the notes is shown, capped at two display lines.
        entity.notes.lineSequence().firstOrNull { it.isNotBlank() }?.let {
            Text(
                it, style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.outline, maxLines = 2
            )
        }
        // Contact buttons are hidden once the enquiry has left.
        if (stage != "LEFT") {
            Row(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.Top) {
                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call; no contact is recorded.
                TextButton(
                    onClick = { context.startActivity(Intent(Intent.ACTION_DIAL).setData("tel:${entity.mobile}".toUri())) }
                ) { Text("Call") }
                // openWhatsApp reports success as a Boolean. Only on success is a contact noted
                // under userName; otherwise a toast explains that the number was rejected.
                TextButton(
                    onClick = {
                        if (ContactActions.openWhatsApp(
                            context, entity.mobile,
                            AdmissionPipeline.messageFor(entity, context.getString(R.string.college_name))
                        )) viewModel.noteContact(entity, userName, "WhatsApp message")
                        else toast(context, "No valid WhatsApp number")
                    }
                ) { Text("WhatsApp") }
            }
        }
    }
}
