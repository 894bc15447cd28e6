/*
 * Shows the room section of a seating plan, reading the room list from rooms and writing every
 * user action back into the state holders the caller passes in. The caller acts on showAddRoom,
 * selectedRoomIds and editRoom. Only the per-room delete prompt is handled here: its visibility
 * lives in state remembered inside each room's key block, and viewModel is called only for admin
 * deletions.
 */
package com.sollelor.juniorcollege.ui.screens.exam

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.sollelor.juniorcollege.data.local.entity.ExamRoomEntity
import com.sollelor.juniorcollege.ui.LocalIsAdmin
import com.sollelor.juniorcollege.ui.components.AskDeleteDialog

// Card content listing the exam rooms: add a room, pick the rooms this seating
// plan uses, tap a room's name to edit it, and a delete icon per room
// (admins delete directly, everyone else is asked to request the deletion).
@Composable
internal fun ColumnScope.SeatingPlanRoomsContent(
    showAddRoom: MutableState<Boolean>,
    rooms: State<List<ExamRoomEntity>>,
    selectedRoomIds: MutableState<Set<Long>>,
    editRoom: MutableState<ExamRoomEntity?>,
    viewModel: SeatingPlanViewModel,
) {
    Column(Modifier.padding(16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("Rooms", modifier = Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
            // The lambda is remembered so that recompositions reuse one instance; it only raises
            // the flag and leaves opening the add dialog to the caller.
            TextButton(onClick = remember { { showAddRoom.value = true } }) { Text("Add room") }
        }
        if (rooms.value.isEmpty()) {
            Text("No rooms set up yet. Tap \"Add room\".", color = MaterialTheme.colorScheme.outline, style = MaterialTheme.typography.bodySmall)
        }
        // Keying by room.id ties each row's remembered state, including askDelete, to its room, so
        // an open delete prompt stays with that room when the list reorders or shrinks.
        rooms.value.forEach { room: ExamRoomEntity -> key(room.id) {
            Row(Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                // Selection is replaced by a new immutable set on each change: with {1, 3},
                // checking room 2 gives {1, 2, 3}, and unchecking 3 then gives {1, 2}.
                Checkbox(
                    checked = room.id in selectedRoomIds.value,
                    onCheckedChange = remember(room) {
                        { checked: Boolean ->
                            selectedRoomIds.value =
                                if (checked) selectedRoomIds.value + room.id else selectedRoomIds.value - room.id
                        }
                    },
                )
                // Tapping the name hands this room to editRoom. remember(room) rebuilds the lambda
                // whenever a different room value arrives, such as after a rename.
                Text(
                    "${room.name}  (${room.capacity} seats)",
                    modifier = Modifier.weight(1f).clickable(onClick = remember(room) { { editRoom.value = room } }),
                )
                // Admins delete at once with no confirmation; other users only open the prompt
                // below.
                val realAdmin = LocalIsAdmin.current
                val askDelete = remember { mutableStateOf(false) }
                IconButton(onClick = {
                    if (realAdmin) viewModel.deleteRoom(room) else askDelete.value = true
                }) {
                    Icon(Icons.Default.Delete, contentDescription = "Delete room")
                }
                // The last argument closes the dialog by clearing askDelete.
                if (askDelete.value) {
                    AskDeleteDialog(
                        "Exam room: ${room.name}",
                        "exam_rooms",
                        room.remoteId,
                        "exams",
                        remember { { askDelete.value = false } },
                    )
                }
            }
        } }
        // The hint appears only when there are rooms, so exactly one of it and the empty-list text
        // is shown.
        if (rooms.value.isNotEmpty()) {
            Text("Rooms are filled in the order shown here \u2014 tap a room's name to rename it or change its capacity.", color = MaterialTheme.colorScheme.outline, style = MaterialTheme.typography.bodySmall)
        }
    }
}
