/*
 * Draws the top item of a lazy list: a year field and a class dropdown side by side, then a hint
 * line below them. Both controls read and write the state holders passed in, so the screen that
 * owns them sees each edit at once and recomposes. Typed year text goes through
 * BoardResultsYearInput; the dropdown reads each ClassEntity's id and name through ClassEntityId
 * and ClassEntityName and stores the chosen id with ClassIdSelect.
 */
package com.sollelor.juniorcollege.ui.screens.insights

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import com.sollelor.juniorcollege.data.local.entity.ClassEntity
import com.sollelor.juniorcollege.ui.components.LabeledDropdown

internal class BoardResultsScreenItem(
    private val year: MutableState<String>,
    private val classes: State<List<ClassEntity>>,
    private val classId: MutableState<Long?>,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(
                value = year.value,
                onValueChange = remember { BoardResultsYearInput(year) },
                modifier = Modifier.width(110.dp),
                label = { Text("Year") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                singleLine = true,
            )
            LabeledDropdown(
                "Class",
                classes.value,
                classId.value,
                ClassEntityId,
                ClassEntityName,
                remember { ClassIdSelect(classId) },
                Modifier.weight(1f),
            )
        }
        Text(
            "Tap a student to enter their board marks. The web app can also import the whole result sheet from a CSV file.",
            color = MaterialTheme.colorScheme.outline,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}
