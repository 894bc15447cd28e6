/*
 * Draws the top of a monthly report list: a month stepper, class and stream filters, a usage hint
 * and a sent counter. All state comes in as hoisted MutableState and SnapshotStateList parameters.
 * This composable only reads and writes those parameters and recomposes when they change. Changing
 * the month, class or stream empties sent, so the tally restarts for the new selection.
 */
package com.sollelor.juniorcollege.ui.screens.insights

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.sollelor.juniorcollege.data.local.entity.ClassEntity
import com.sollelor.juniorcollege.data.local.entity.StreamEntity
import com.sollelor.juniorcollege.ui.components.LabeledDropdown

import java.util.Calendar

/**
 * Declared on LazyItemScope so it can sit inside an item of a lazy list; cal is only passed to
 * monthLabel for the heading.
 */
@Composable
internal fun LazyItemScope.MonthlyReportHeader(
    cal: Calendar,
    sent: SnapshotStateList<Long>,
    monthOffset: MutableState<Int>,
    classes: State<List<ClassEntity>>,
    classId: MutableState<Long?>,
    streams: State<List<StreamEntity>>,
    streamId: MutableState<Long?>,
    lines: MutableState<List<ReportLine>?>,
) {
    // Month navigator.
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Steps back one month with no lower limit, for example offset 0 becomes -1.
        TextButton(
            onClick = {
                monthOffset.value -= 1
                sent.clear()
            },
            content = { Text("<") },
        )
        Text(
            text = monthLabel(cal),
            modifier = Modifier.weight(1f),
            fontWeight = FontWeight.SemiBold,
        )
        // Enabled only while monthOffset is negative, so the offset can climb back to 0 but never
        // above it: from -1 one tap reaches 0, and then the button disables.
        TextButton(
            onClick = {
                monthOffset.value += 1
                sent.clear()
            },
            enabled = monthOffset.value < 0,
            content = { Text(">") },
        )
    }

    // Class/stream filter.
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        LabeledDropdown(
            label = "Class",
            options = classes.value,
            selectedId = classId.value,
            optionLabel = { it.name },
            optionId = { it.id },
            onSelect = {
                classId.value = it
                sent.clear()
            },
            modifier = Modifier.weight(1f),
        )
        LabeledDropdown(
            label = "Stream",
            options = streams.value,
            selectedId = streamId.value,
            optionLabel = { it.name },
            optionId = { it.id },
            onSelect = {
                streamId.value = it
                sent.clear()
            },
            modifier = Modifier.weight(1f),
        )
    }
    // Shown only while at least one filter is set; its click resets both filters to null together.
    if (classId.value != null || streamId.value != null) {
        TextButton(
            onClick = {
                classId.value = null
                streamId.value = null
            },
            content = { Text("Clear") },
        )
    }

    Text(
        text = "Tap WhatsApp for each student in turn — WhatsApp opens with " +
            "the message ready; come back for the next. Each one is noted in " +
            "the parent contact log.",
        color = MaterialTheme.colorScheme.outline,
        style = MaterialTheme.typography.bodySmall,
    )

    // Reads lines once into a local so the null check smart-casts and both branches use the same
    // list; with 3 ids in sent and 20 lines, the counter reads "3 of 20 sent".
    val loaded = lines.value
    if (loaded != null) {
        Text(
            "${sent.size} of ${loaded.size} sent",
            fontWeight = FontWeight.SemiBold,
        )
    } else {
        CircularProgressIndicator()
    }
}
