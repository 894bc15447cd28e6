/*
 * Lists students in a padded column with one row each. A row shows the name, the roll number when
 * there is one, and a button that opens a WhatsApp birthday greeting to the student's first mobile
 * number. The caller supplies the list and the Context passed to ContactActions.
 */
package com.sollelor.juniorcollege.ui.screens.dashboard

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.sollelor.juniorcollege.data.local.entity.StudentEntity
import com.sollelor.juniorcollege.util.ContactActions

@Composable
internal fun StudentListContent(birthdays: List<StudentEntity>, context: Context) {
    Column(
        modifier = Modifier.padding(12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        birthdays.forEachIndexed { index, s ->
            if (index > 0) HorizontalDivider(modifier = Modifier.padding(vertical = 2.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                // For name Asha and roll 12 this gives "Asha  •  Roll 12", and a blank roll number
                // leaves just the name.
                val t = s.studentName + if (s.rollNo.isNotBlank()) "  •  Roll ${s.rollNo}" else ""
                // The weight gives the text the leftover width, which pushes the button to the end
                // of the row.
                Text(t, modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium)
                // Only offer a wish button when the student has a mobile number
                if (s.mobileNo1.isNotBlank()) {
                    TextButton(onClick = {
                        ContactActions.openWhatsApp(
                            context,
                            s.mobileNo1,
                            "Hi ${s.studentName}, Wishing you a very Happy Birthday from all of us at Example College! 🎂"
                        )
                    }) { Text("Wish") }
                }
            }
        }
    }
}
