/*
 * Builds the header controls of the passport photos screen from state holders handed in by its
 * caller. The class and stream pickers write straight into the shared classId and streamId
 * holders. Face finding, look changes and the ZIP export go to the view model. Face finding can
 * start only when nothing is running and both a class and a stream are chosen. The confirm and ZIP
 * buttons appear only once there are items and the screen is not busy.
 */
package com.sollelor.juniorcollege.ui.screens.students

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.sollelor.juniorcollege.data.local.entity.ClassEntity
import com.sollelor.juniorcollege.data.local.entity.StreamEntity
import com.sollelor.juniorcollege.ui.components.LabeledDropdown
import com.sollelor.juniorcollege.util.PassportCrop

// Header item of the passport photos grid: class/stream pickers, save action and look sliders.
private class PassportPhotosItemContent(
    private val classes: State<List<ClassEntity>>,
    private val classId: MutableState<Long?>,
    private val streams: State<List<StreamEntity>>,
    private val streamId: MutableState<Long?>,
    private val busy: State<Boolean>,
    private val vm: PassportPhotosViewModel,
    private val look: State<PassportCrop.Look>,
    private val status: State<String>,
    private val items: State<List<PassportItem>>,
    private val confirmSave: MutableState<Boolean>,
    private val context: Context,
    private val zipName: String,
) {
    /**
     * Each State's value is read during composition, so a change to any of these holders
     * recomposes this content.
     */
    @Composable
    operator fun invoke(scope: LazyGridItemScope) {
        Column {
            Text(
                "Every photo is cropped to passport size (3.5 x 4.5 cm) around the face. " +
                    "Tap a photo to move or zoom its box. Save puts the cropped photos in the ERP " +
                    "(the originals are kept) and shares them all as one ZIP, each named like " +
                    "IS25-001-ANITA KUMARI DAS.jpg.",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.outline,
            )
            Spacer(Modifier.height(8.dp))
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Both pickers split the row's width equally through weight 1. Their onSelect
                // lambdas are remembered, so the same instance is passed on every recomposition. A
                // selection writes the id, which may be null, into the shared holder.
                LabeledDropdown(
                    label = "Class",
                    options = classes.value,
                    selectedId = classId.value,
                    optionId = { it.id },
                    optionLabel = { it.name },
                    onSelect = remember { { id: Long? -> classId.value = id } },
                    modifier = Modifier.weight(1f),
                )
                LabeledDropdown(
                    label = "Stream",
                    options = streams.value,
                    selectedId = streamId.value,
                    optionId = { it.id },
                    optionLabel = { it.name },
                    onSelect = remember { { id: Long? -> streamId.value = id } },
                    modifier = Modifier.weight(1f),
                )
            }
            Spacer(Modifier.height(8.dp))
            // The button is enabled only when nothing is busy and both ids are set. For example,
            // with a class chosen but the stream still null, it stays disabled.
            val canSave = !busy.value && classId.value != null && streamId.value != null
            // The click handler copies both holders into locals because MutableState values cannot
            // be smart-cast. It calls findFaces only if both ids are still non-null when the click
            // happens.
            Button(
                onClick = {
                    val cid = classId.value; val sid = streamId.value
                    if (cid != null && sid != null) vm.findFaces(cid, sid)
                },
                enabled = canSave,
                modifier = Modifier.fillMaxWidth(),
            ) { Text("Save cropped passport photos in the ERP") }
            Spacer(Modifier.height(6.dp))
            Text(
                "For a white background, use Passport Photos on the website (in the menu, under Students).",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.outline,
            )
            Text(
                "Brightness ${pct(look.value.bright)}",
                style = MaterialTheme.typography.labelMedium,
            )
            // With a range of -0.2 to 0.4 and 11 steps, the slider has 13 stops 0.05 apart, so it
            // snaps to values such as -0.15 or 0.25. Each move copies the current look with only
            // bright changed and passes it to setLook. The thumb moves only after look itself is
            // updated.
            Slider(
                value = look.value.bright,
                onValueChange = { vm.setLook(look.value.copy(bright = it)) },
                valueRange = -0.2f..0.4f,
                steps = 11,
            )
            Text(
                "Contrast ${pct(look.value.contrast)}",
                style = MaterialTheme.typography.labelMedium,
            )
            // Contrast uses the same 13 stops and the same copy pattern, so the current brightness
            // is kept while contrast changes.
            Slider(
                value = look.value.contrast,
                onValueChange = { vm.setLook(look.value.copy(contrast = it)) },
                valueRange = -0.2f..0.4f,
                steps = 11,
            )
            // The status line and its spacer appear only when the message contains non-whitespace
            // text.
            if (status.value.isNotBlank()) {
                Spacer(Modifier.height(6.dp)); Text(status.value, style = MaterialTheme.typography.bodySmall)
            }
            // This block is hidden while busy, so neither final action can start while work is
            // running.
            if (items.value.isNotEmpty() && !busy.value) {
                Spacer(Modifier.height(8.dp))
                // This button only sets the shared confirmSave flag to true. Nothing in this
                // content clears the flag or saves anything.
                Button(
                    onClick = remember { { confirmSave.value = true } },
                    modifier = Modifier.fillMaxWidth(),
                ) { Text("Confirm and save all") }
                // Exports through finish with saveToCloud set to false, passing the held context
                // and the zipName given to the class.
                OutlinedButton(
                    onClick = { vm.finish(context, saveToCloud = false, zipName = zipName) },
                    modifier = Modifier.fillMaxWidth(),
                ) { Text("Send as one ZIP") }
            }
        }
    }
}
