/*
 * Shows an ISO date in a read-only outlined text field, which the user can change only through a
 * calendar dialog or a clear button. A press on the field or on the calendar icon sets the local
 * picking flag, and while that flag is true the dialog is composed with a picker seeded from the
 * current value. Confirming turns the picker's UTC-midnight millis back into an ISO string for
 * onValueChange, and typing never edits the value.
 */
package com.sollelor.juniorcollege.ui.components

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import com.sollelor.juniorcollege.util.FlexibleDate
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset

/**
 * A date picked from a calendar. [value] and what [onValueChange] receives are ISO `yyyy-MM-dd`
 * ("" for none); the field shows the app's display format. [clearable] adds a button that sets
 * "". [supporting] is a line under the field.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DateField(
    label: String,
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    clearable: Boolean = true,
    supporting: String? = null,
) {
    var picking by remember { mutableStateOf(false) }
    // A tap anywhere on the read-only field opens the calendar.
    val interaction = remember { MutableInteractionSource() }
    LaunchedEffect(interaction) {
        // Only Release counts, so a press that ends as a Cancel, for example when the touch turns
        // into a scroll, does not open the dialog.
        interaction.interactions.collect { if (it is PressInteraction.Release) picking = true }
    }
    OutlinedTextField(
        value = FlexibleDate.toDisplay(value),
        onValueChange = {},
        readOnly = true,
        singleLine = true,
        label = { Text(label) },
        supportingText = supporting?.let { { Text(it) } },
        trailingIcon = {
            Row {
                // A blank or whitespace-only value hides the clear button, because there is
                // nothing to clear.
                if (clearable && value.isNotBlank()) {
                    IconButton(onClick = { onValueChange("") }) { Icon(Icons.Filled.Clear, contentDescription = "Clear $label") }
                }
                IconButton(onClick = { picking = true }) { Icon(Icons.Filled.DateRange, contentDescription = "Pick $label") }
            }
        },
        interactionSource = interaction,
        modifier = modifier,
    )
    if (picking) {
        // The calendar works in UTC midnights; an unreadable value opens it on today.
        val initial = FlexibleDate.normalizeToIso(value)
            ?.let { runCatching { LocalDate.parse(it).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli() }.getOrNull() }
        // This state is remembered only while the dialog is in composition, so each time the
        // dialog opens it starts from the current value rather than from an earlier selection.
        val state = rememberDatePickerState(initialSelectedDateMillis = initial)
        DatePickerDialog(
            onDismissRequest = { picking = false },
            confirmButton = {
                TextButton(onClick = {
                    picking = false
                    state.selectedDateMillis?.let {
                        // A chosen day's UTC-midnight millis, read back in UTC, give that same
                        // day, whereas reading them in a zone west of UTC would give the previous
                        // day. If nothing is selected, OK just closes the dialog and leaves the
                        // value unchanged.
                        onValueChange(Instant.ofEpochMilli(it).atZone(ZoneOffset.UTC).toLocalDate().toString())
                    }
                }) { Text("OK") }
            },
            dismissButton = { TextButton(onClick = { picking = false }) { Text("Cancel") } },
        ) { DatePicker(state = state) }
    }
}
