/*
 * For each SeatRow, shows the stream name and one summary line that puts the seat cap next to the
 * live counts. A message shows when there are no rows, and a button raises showSeats for the
 * caller.
 */
package com.sollelor.juniorcollege.ui.screens.admissions

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.sollelor.juniorcollege.util.AdmissionPipeline

/** Per-stream seat numbers next to the live seat picture. */
@Composable
internal fun ColumnScope.SeatsSection(
    seats: List<AdmissionPipeline.SeatRow>,
    showSeats: MutableState<Boolean>,
) {
    // The "Set seats" button below is drawn even in this empty case.
    if (seats.isEmpty()) {
        Text("No streams set up yet.", color = MaterialTheme.colorScheme.outline)
    }
    for (r in seats) {
        Text(r.stream, fontWeight = FontWeight.SemiBold)
        // Seats 40, in process 12, selected 8, enrolled 5 and open 20 give "Seats 40  •  in the
        // process 12  •  govt-selected 8  •  enrolled 5  •  open 20".
        val totals = buildString {
            append(if (r.seats != null) "Seats ${r.seats}" else "Seats not set")
            append("  •  ")
            append("in the process ${r.confirmedActive}")
            append("  •  govt-selected ${r.selected}")
            append("  •  enrolled ${r.enrolled}")
            // The open figure is added only when it is non-null, and it is shown through toInt().
            r.open?.let { append("  •  open ${it.toInt()}") }
        }
        Text(
            totals,
            style = MaterialTheme.typography.bodySmall,
        )
        // A 4 dp gap separates one stream's block from the next.
        Spacer(Modifier.height(4.dp))
    }
    TextButton(onClick = { showSeats.value = true }) { Text("Set seats") }
}
