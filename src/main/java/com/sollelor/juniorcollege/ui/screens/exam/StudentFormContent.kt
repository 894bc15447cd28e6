/*
 * Renders one student as a row with the roll number and name, an optional board roll number line,
 * and a switch for whether form fillup is done. Toggling the switch passes the entity and the new
 * value to the view model's setDone. The switch reads entity.formFillupDone, so it changes only
 * when a new entity is supplied.
 */
package com.sollelor.juniorcollege.ui.screens.exam

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.sollelor.juniorcollege.data.local.entity.StudentEntity

@Composable
fun ColumnScope.StudentFormContent(
    entity: StudentEntity,
    viewModel: FormFillupTabViewModel
) {

    Row (
        modifier = Modifier
            .padding(12.dp)
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Weight 1f gives this column the leftover width, which keeps the switch at the row's end.
        Column(
            modifier = Modifier
                .weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text("${entity.rollNo}  •  ${entity.studentName}", fontWeight = FontWeight.SemiBold)

            // A blank board roll number, including one made only of whitespace, leaves out the
            // second line.
            if (entity.boardRollNumber.isNotBlank()) {
                Text(
                    "Board Roll No: ${entity.boardRollNumber}",
                    color = MaterialTheme.colorScheme.outline,
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }

        Switch(
            checked = entity.formFillupDone,
            onCheckedChange = { checked -> viewModel.setDone(entity, checked)}
        )
    }

}
