/*
 * Renders one subject's mark-entry block: the subject name, a marks field, a max field and an
 * absent checkbox. It keeps no state of its own. Each control shows a value from the given
 * MarkInput, and each edit calls the view model's update with the subject id and a lambda that
 * copies the state with one field changed. What is shown therefore changes only when a new input
 * comes back through recomposition, and the locked value disables all three controls.
 */
package com.sollelor.juniorcollege.ui.screens.students

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.sollelor.juniorcollege.data.local.entity.SubjectEntity

@Composable
fun ColumnScope.StudentExamMarksContent(
    subject: SubjectEntity,
    input: MarkInput,
    locked: State<Boolean>,
    viewModel: StudentExamMarksViewModel
) {
    Column(Modifier.padding(12.dp)) {
        Text(subject.name, fontWeight = FontWeight.Medium)
        Spacer(Modifier.height(6.dp))

        Row(verticalAlignment = Alignment.CenterVertically) {

            // Disabled while absent is checked or while locked. The Number keyboard type only
            // picks the keyboard, so the text reaches the view model exactly as typed.
            OutlinedTextField(
                value = input.marks,
                onValueChange = { viewModel.update(subject.id) { state->  state.copy(marks = it)} },
                modifier = Modifier.weight(1f),
                enabled = !input.absent && !locked.value,
                label = { Text("Marks") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                singleLine = true
            )

            Spacer(Modifier.width(8.dp))

            // Unlike marks, max stays editable when absent is checked; only locked disables it.
            OutlinedTextField(
                value = input.max,
                onValueChange = {viewModel.update(subject.id) { state->  state.copy(max = it)} },
                modifier = Modifier.weight(1f),
                enabled = !locked.value,
                label = { Text("Max") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                singleLine = true
            )
        }

        Row(verticalAlignment = Alignment.CenterVertically) {

            // Checking this disables the marks field above once the new input arrives, but its
            // typed text stays in the state because only absent is changed here.
            Checkbox(
                checked = input.absent,
                onCheckedChange = {
                    viewModel.update(subject.id) { state->  state.copy(absent = it)}
                },
                enabled = !locked.value
            )

            Text("Absent", style = MaterialTheme.typography.bodySmall)
        }
    }
}
