/*
 * Draws one card per student for the monthly parent report, plus a bottom spacer for the list. The
 * send button asks ContactActions to open WhatsApp with the report text. Only when that call
 * returns true is the student's id added to the shared sent list and a contact-log entry written
 * in the caller's coroutine scope.
 */
package com.sollelor.juniorcollege.ui.screens.insights

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.sollelor.juniorcollege.SollelorApp
import com.sollelor.juniorcollege.data.local.entity.ContactChannel
import com.sollelor.juniorcollege.util.ContactActions
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * One student's monthly report: the message, and a button that opens WhatsApp with it, counts the
 * student as sent and notes it in the parent contact log.
 */
@Composable
internal fun MonthlyReportLineRow(
    line: ReportLine,
    sent: SnapshotStateList<Long>,
    context: Context,
    scope: CoroutineScope,
    app: SollelorApp,
    userName: String,
) {
    // The student record carries the name, the id used for the sent list and log, and the phone
    // numbers.
    val s = line.student
    // Uses the WhatsApp number when one is filled in; a blank one falls back to the first mobile
    // number.
    val phone = if (s.whatsappNo.isBlank()) s.mobileNo1 else s.whatsappNo
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(12.dp)) {
            Text(s.studentName, fontWeight = FontWeight.SemiBold)
            Text(line.message, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.outline)
            Spacer(Modifier.height(6.dp))
            // Disabled when ContactActions.whatsAppNumber returns null for the chosen phone.
            Button(enabled = ContactActions.whatsAppNumber(phone) != null, onClick = {
                if (ContactActions.openWhatsApp(context, phone, line.message)) {
                    // The guard keeps each id at most once in the list, so opening the same report
                    // again does not add it twice.
                    if (s.id !in sent) sent += s.id
                    // Launched without waiting, so the button handler returns at once; the log is
                    // tagged WhatsApp and "Monthly report" with the signed-in user's name.
                    scope.launch { app.contactLogRepository.autoLog(s.id, ContactChannel.WHATSAPP, "Monthly report", userName) }
                }
            }) { Text(if (s.id in sent) "Sent — open again" else "WhatsApp") }
        }
    }
}

/**
 * Leaves 24 dp of empty space after the last report card.
 */
@Composable
internal fun MonthlyReportFooter() {
    Spacer(Modifier.height(24.dp))
}
