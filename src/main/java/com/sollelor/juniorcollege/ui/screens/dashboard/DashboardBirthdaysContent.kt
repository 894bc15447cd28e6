/*
 * Lists the given staff as padded rows of name and optional designation, separated by dividers.
 * Rows for staff with a phone number get a Call button whose click runs a StaffCallAction built
 * from that row's entity and the passed Context.
 */
package com.sollelor.juniorcollege.ui.screens.dashboard

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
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
import com.sollelor.juniorcollege.data.local.entity.StaffEntity

@Composable
fun ColumnScope.DashboardBirthdaysContent(
    staffBirthdays: List<StaffEntity>,
    context: Context
) {
    Column(
        modifier = Modifier.padding(12.dp)
    ) {
        // Dividers go only between rows, so three staff give two dividers, and an empty list
        // leaves just the padded Column.
        staffBirthdays.forEachIndexed({ index, st ->
            if (index > 0) HorizontalDivider(modifier = Modifier.padding(vertical = 2.dp))
            Row(
                verticalAlignment = Alignment.CenterVertically
            ) {
                // A blank designation drops the bullet separator and leaves the name alone.
                val s = st.name + (if (!st.designation.isBlank()) "  \u2022  ${st.designation}" else "")
                // Weight 1f lets the text fill the leftover width, keeping any Call button at the
                // row's end.
                Text(
                    text = s,
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.bodyMedium
                )
                // Call button is shown only for staff with a phone number
                if (!st.phone.isBlank()) {
                    TextButton(
                        onClick = StaffCallAction(st = st, context = context),
                        content = { Text("Call") }
                    )
                }
            }
        })
    }
}
