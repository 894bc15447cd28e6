/*
 * Draws one alumni entry as a Compose column that is called like a composable lambda taking a
 * ColumnScope. It shows the student's name, a meta line, a destination line, and Call and WhatsApp
 * buttons. Each text line is built from the AlumniRow and its optional record, with null or blank
 * parts dropped before joining, so missing data shortens a line rather than leaving gaps. The
 * chosen phone number and the Android context are handed to the two action objects.
 */
package com.sollelor.juniorcollege.ui.screens.records

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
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

internal class AlumniRowItem(
    private val alumniRow: AlumniRow,
    private val context: Context,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(scope: ColumnScope) {
        Column(Modifier.padding(12.dp)) {
            Text(alumniRow.student.studentName, fontWeight = FontWeight.SemiBold)
            // Example: stream "Science", passing year "2023" and no record give "Science · passed
            // 2023", while all-blank parts give an empty line.
            val meta = listOf(
                alumniRow.stream,
                alumniRow.passingYear.orEmpty().let { if (it.isNotBlank()) "passed $it" else "" },
                alumniRow.record?.boardResult ?: "",
            ).filter { it.isNotBlank() }.joinToString(" · ")
            Text(meta, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.outline)
            // Course, institution and city are joined with commas, so "B.Sc", "City College" and a
            // blank city give "B.Sc, City College".
            val goesTo = listOf(
                alumniRow.record?.nextCourse ?: "",
                alumniRow.record?.nextInstitution ?: "",
                alumniRow.record?.city ?: "",
            ).filter { it.isNotBlank() }.joinToString(", ")
            // An empty destination is replaced by a prompt shown in the error color.
            Text(
                if (goesTo.isBlank()) "Where they went: not noted yet — tap to add" else goesTo,
                style = MaterialTheme.typography.bodySmall,
                color = if (goesTo.isBlank()) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurface
            )
            // Prefer the record's phone, else the student's WhatsApp number, else the first mobile number.
            val num = alumniRow.record?.phone?.takeIf { it.isNotBlank() }
                ?: alumniRow.student.whatsappNo.ifBlank { alumniRow.student.mobileNo1 }
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The actions are built while the row composes, and their results become
                // the click handlers; num can still be blank.
                TextButton(onClick = AlumniDialAction(context, num)) { Text("Call") }
                TextButton(onClick = AlumniWhatsAppAction(context, num, alumniRow)) { Text("WhatsApp") }
            }
        }
    }
}
