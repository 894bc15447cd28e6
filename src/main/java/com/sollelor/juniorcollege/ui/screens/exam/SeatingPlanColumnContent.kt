/*
 * Builds the "who is sitting" section of a seating plan, where the user picks a class and a stream
 * and collects the resulting groups into a list. All state is owned by the caller and passed in:
 * the two dropdowns write the chosen ids, and the add button hands those ids and the current
 * option lists to the view model's `buildPick` inside a coroutine. A successful pick is appended
 * to `picks` and clears `error`, while a failure stores the exception message in `error`. Each
 * collected pick is listed with a button that removes it.
 */
package com.sollelor.juniorcollege.ui.screens.exam

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.State
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.sollelor.juniorcollege.data.local.entity.ClassEntity
import com.sollelor.juniorcollege.data.local.entity.StreamEntity
import com.sollelor.juniorcollege.ui.components.LabeledDropdown
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Every parameter is hoisted state or a dependency from the caller, so this function only reads
 * and writes those holders and keeps no state of its own.
 */
@Composable
internal fun ColumnScope.SeatingPlanColumnContent(
    classes: State<List<ClassEntity>>,
    pickClassId: MutableState<Long?>,
    streams: State<List<StreamEntity>>,
    pickStreamId: MutableState<Long?>,
    scope: CoroutineScope,
    picks: MutableState<List<SeatingGroupPick>>,
    error: MutableState<String?>,
    viewModel: SeatingPlanViewModel,
) {
    Column(
        modifier = Modifier.Companion.padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Companion.Start,
    ) {
        Text(
            text = "Who is sitting",
            style = MaterialTheme.typography.titleMedium,
        )
        Spacer(modifier = Modifier.Companion.height(8.dp))
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Companion.Top,
        ) {
            // Both dropdowns take `weight(1f)`, so they split the row's leftover width equally and
            // the add button keeps its own size.
            LabeledDropdown(
                label = "Class",
                options = classes.value,
                selectedId = pickClassId.value,
                optionId = { it.id },
                optionLabel = { it.name },
                onSelect = { pickClassId.value = it },
                modifier = Modifier.Companion.weight(1f),
            )
            LabeledDropdown(
                label = "Stream",
                options = streams.value,
                selectedId = pickStreamId.value,
                optionId = { it.id },
                optionLabel = { it.name },
                onSelect = { pickStreamId.value = it },
                modifier = Modifier.Companion.weight(1f),
            )
            IconButton(
                onClick = {
                    val classId = pickClassId.value
                    val streamId = pickStreamId.value
                    scope.launch {
                        // Any exception from `buildPick` is caught here, and `picks` is left
                        // unchanged in that case; `e.message` may be null, which clears the error
                        // text.
                        try {
                            val pick = viewModel.buildPick(classId, streamId, classes.value, streams.value)
                            // Assigning a new list, rather than mutating the old one, is what lets
                            // the `MutableState` notice the change and recompose. No duplicate
                            // check is made here, so adding the same pick twice lists it twice.
                            picks.value = picks.value + pick
                            error.value = null
                        } catch (e: Exception) {
                            error.value = e.message
                        }
                    }
                },
            ) {
                Icon(
                    Icons.Default.Add,
                    contentDescription = "Add",
                    tint = MaterialTheme.colorScheme.primary,
                )
            }
        }
        // Rows appear in the order the picks were added.
        picks.value.forEachIndexed { index, p ->
            Row(
                modifier = Modifier.Companion
                    .fillMaxWidth()
                    .padding(vertical = 4.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Companion.CenterVertically,
            ) {
                Text(
                    text = "${p.label} — ${p.count} student(s)",
                    modifier = Modifier.Companion.weight(1f),
                )
                // Removes the pick at the row's position from a copy of the list. For example,
                // with picks [A, B, C], the delete on B (index 1) leaves [A, C], and the
                // recomposition that follows gives C index 1.
                IconButton(onClick = { picks.value = picks.value.toMutableList().also { it.removeAt(index) } }) {
                    Icon(
                        Icons.Default.Delete,
                        contentDescription = "Remove",
                        tint = MaterialTheme.colorScheme.error,
                    )
                }
            }
        }
        // The hint appears only while the list is empty, including right after the last pick is
        // removed.
        if (picks.value.isEmpty()) {
            Text(
                text = "Add at least one class / stream.",
                color = MaterialTheme.colorScheme.outline,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}
