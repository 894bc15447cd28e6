/*
 * Renders one staff notice inside a caller's column: a header row with reference and date, the
 * subject, audience and a clipped body, then a scrolling row of actions and, for admins, edit and
 * delete buttons. The two PDF actions and the WhatsApp action receive the entity, context and
 * college state, and the PDF actions also get the coroutine scope and busy flag. The Send to…,
 * Edit and Delete buttons only write the entity into the caller-owned sendingTo, editing and
 * deleting states, so whatever reads those states decides what follows. Reading busy.value here
 * makes this content recompose whenever busy changes.
 */
package com.sollelor.juniorcollege.ui.screens.office

import android.content.Context
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.sollelor.juniorcollege.data.local.entity.StaffNoticeEntity
import com.sollelor.juniorcollege.util.FlexibleDate
import kotlinx.coroutines.CoroutineScope

/** Card content for a single staff notice: header, body preview, actions and admin controls. */
@Composable
internal fun ColumnScope.StaffNoticeItemSurface(
    entity: StaffNoticeEntity,
    isAdmin: Boolean,
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    context: Context,
    college: State<String>,
    sendingTo: MutableState<StaffNoticeEntity?>,
    editing: MutableState<StaffNoticeEntity?>,
    deleting: MutableState<StaffNoticeEntity?>
) {
    Column(modifier = Modifier.padding(14.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // A blank refNo (empty or whitespace only) shows the placeholder instead, and
            // weight(1f) gives this label all spare width so the date sits at the row's right end.
            Text(
                entity.refNo.ifBlank { "No reference" },
                modifier = Modifier.weight(1f),
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.labelMedium
            )
            // The stored date goes through FlexibleDate.toDisplay, so its shown format is decided
            // there, not here.
            Text(
                FlexibleDate.toDisplay(entity.date),
                color = MaterialTheme.colorScheme.outline,
                style = MaterialTheme.typography.labelMedium
            )
        }
        Text(
            entity.subject,
            fontWeight = FontWeight.SemiBold,
            modifier = Modifier.padding(top = 4.dp)
        )
        Text(
            "To: ${entity.audience}",
            style = MaterialTheme.typography.bodySmall
        )
        // Only a preview: bodies longer than three lines are cut and end with an ellipsis.
        Text(
            entity.body,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            maxLines = 3,
            overflow = TextOverflow.Ellipsis,
            style = MaterialTheme.typography.bodySmall,
            modifier = Modifier.padding(top = 4.dp)
        )

        // horizontalScroll lets the four buttons run past a narrow screen instead of being
        // squeezed, and the remembered scroll state keeps the offset across recompositions.
        Row(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.Top,
            modifier = Modifier
                .horizontalScroll(rememberScrollState())
                .padding(top = 8.dp)
        ) {
            // The action objects are built on each recomposition; only their invoke runs on tap.
            // The two PDF buttons are disabled while busy is true, but WhatsApp and Send to… are
            // not.
            OutlinedButton(
                onClick = StaffNoticePdfAction(entity, scope, busy, context, college),
                enabled = !busy.value
            ) {
                Text("PDF")
            }
            OutlinedButton(
                onClick = StaffNoticeAdminPdfAction(entity, scope, busy, context, college),
                enabled = !busy.value
            ) {
                Text("Letter-pad PDF")
            }
            OutlinedButton(
                onClick = StaffNoticeWhatsAppAction(context, entity, college)
            ) { Text("WhatsApp") }
            // Storing the entity marks it as the target for sending; nothing here resets it
            // afterwards.
            OutlinedButton(
                onClick = { sendingTo.value = entity }
            ) { Text("Send to…") }
        }

        // isAdmin only hides these controls; the action row above shows for every user.
        if (isAdmin) {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // Edit and Delete work like Send to…, each writing this entity into its own
                // caller-owned state.
                TextButton(
                    onClick = { editing.value = entity }
                ) { Text("Edit") }
                TextButton(
                    onClick = { deleting.value = entity }
                ) { Text("Delete") }
            }
        }
    }
}
