/*
 * Shows a staff member's own attendance card with check-in and check-out buttons, plus a card
 * listing staff who have not checked in. A tap goes through start, which asks for location
 * permission only when a college location is set, then act. Act runs locate, which compares the
 * staff member's distance to the college location, then reads and saves today's record through the
 * repository, shows a toast and tries a sync. The shared busy state disables the buttons while act
 * runs, and pendingOut carries the chosen action across the permission dialog.
 */
package com.sollelor.juniorcollege.ui.screens.dashboard

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import com.sollelor.juniorcollege.SollelorApp
import com.sollelor.juniorcollege.data.local.entity.StaffAttendanceEntity
import com.sollelor.juniorcollege.data.local.entity.StaffAttendanceStatus
import com.sollelor.juniorcollege.data.local.entity.StaffEntity
import com.sollelor.juniorcollege.ui.theme.StatusColors
import com.sollelor.juniorcollege.util.StaffTools
import com.sollelor.juniorcollege.util.TimetableLive
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch

/** Lets the staff member check in or out; when a college location is set, only from near it. */
@Composable
fun StaffCheckInCard(
    me: StaffEntity,
    record: StaffAttendanceEntity?,
    settings: StaffTools.CheckInSettings,
    live: LiveInputs?,
) {
    val context = LocalContext.current
    val app = context.applicationContext as SollelorApp
    val scope = rememberCoroutineScope()
    // Set at the start of act and cleared in its finally block, so both buttons stay disabled and
    // read "Please wait…" until the whole check finishes, even when locate refuses.
    val busy = remember { mutableStateOf(false) }
    // The permission callback receives only the grant results, so this holds whether the pending
    // tap was a check-out, letting the callback resume the right action.
    val pendingOut = remember { mutableStateOf(false) }

    // Returns true at once when no college coordinates are set. Otherwise it allows the action
    // only within the radius plus the fix's accuracy, capped at 100. The distance is formatted as
    // metres. Example: radius 200 and accuracy 150 allow up to 300, so 320 away is refused with
    // "about 320 m", and 1500 away would read "1.5 km".
    suspend fun locate(): Boolean {
        if (settings.lat == null || settings.lng == null) return true   // no college location set
        val here = StaffTools.currentLocation(context)
        if (here == null) {
            Toast.makeText(context, "Couldn't get your location — switch on Location and try again", Toast.LENGTH_LONG).show()
            return false
        }
        val away = StaffTools.distance(here.latitude, here.longitude, settings.lat, settings.lng)
        // The accuracy allowance widens the circle for a poor fix, and the cap stops a very vague
        // fix from letting anyone through.
        if (away > settings.radius + here.accuracy.coerceAtMost(100f)) {
            val text = if (away >= 1000) "%.1f km".format(away / 1000) else "${away.toInt()} m"
            Toast.makeText(
                context,
                "You are about $text from the college — check in when you reach.",
                Toast.LENGTH_LONG,
            ).show()
            return false
        }
        return true
    }

    fun act(out: Boolean) {
        busy.value = true
        scope.launch {
            try {
                // Returning from the launch still runs the finally block, so busy is reset when
                // the location check fails.
                if (!locate()) return@launch
                val now = System.currentTimeMillis()
                // Today's existing record is read first so the copy keeps fields set by earlier
                // marks, such as an admin note or the check-in time when checking out.
                val existing = app.staffAttendanceRepository.find(me.id, todayIso())
                // Check-in forces status to PRESENT, which also overrides an earlier ABSENT mark.
                // It keeps any non-blank note and decides lateness from the settings.
                val updated = if (!out) {
                    val base = existing
                        ?: StaffAttendanceEntity(staffId = me.id, date = todayIso(), status = StaffAttendanceStatus.PRESENT)
                    base.copy(
                        status = StaffAttendanceStatus.PRESENT,
                        note = (existing?.note ?: "").ifBlank { "Checked in on phone" },
                        markedAt = now,
                        checkInAt = now,
                        late = StaffTools.isLate(now, settings),
                    )
                } else {
                    // Null when no live inputs are given or when lastPeriodEnd gives null, and
                    // then leftEarly is false. Otherwise minuteOf(now) is compared in the same
                    // unit. Example: a last period ending at 930 and a check-out at 910 mark
                    // leftEarly.
                    val endTime = live
                        ?.let { StaffTools.lastPeriodEnd(me.id, TimetableLive.today(), it.entries, it.clock) }
                    // A check-out with no record yet creates a PRESENT record, and no check-in
                    // time is set on this path.
                    val base = existing
                        ?: StaffAttendanceEntity(staffId = me.id, date = todayIso(), status = StaffAttendanceStatus.PRESENT)
                    base.copy(
                        markedAt = now,
                        checkOutAt = now,
                        leftEarly = endTime != null && StaffTools.minuteOf(now) < endTime,
                    )
                }
                app.staffAttendanceRepository.saveAttendance(listOf(updated))
                // By operator precedence, the " (late)" suffix attaches only to the check-in
                // message.
                Toast.makeText(
                    context,
                    if (out) "Checked out at ${StaffTools.timeText(now)}"
                    else "Checked in at ${StaffTools.timeText(now)}" + if (updated.late) " (late)" else "",
                    Toast.LENGTH_LONG,
                ).show()
                // Sync errors are swallowed, so the saved local record and the toast stand even
                // when offline.
                runCatching { app.syncRepository.syncAll() }
            } finally {
                busy.value = false
            }
        }
    }

    // Any single grant, fine or coarse, is enough, matching the either-permission test in start.
    val permission = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions(),
    ) { granted ->
        if (granted.values.any { it }) {
            act(pendingOut.value)
        } else {
            Toast.makeText(context, "Location permission is needed to check in", Toast.LENGTH_LONG).show()
        }
    }

    fun start(out: Boolean) {
        pendingOut.value = out
        // Only the latitude is tested here, and locate also returns early in this case.
        if (settings.lat == null) {
            // No college location set: there is nothing to measure against, so skip the permission ask.
            act(out)
            return
        }
        // Either location permission counts as granted.
        val has = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED
        if (has) {
            act(out)
        } else {
            permission.launch(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION))
        }
    }

    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.secondaryContainer),
    ) {
        Column(modifier = Modifier.padding(12.dp)) {
            Text("My attendance — ${me.name}", fontWeight = FontWeight.Bold)
            // Leave is tested first, so a staff member on leave sees no buttons, even if the
            // record holds a check-in time.
            if (record?.status == StaffAttendanceStatus.LEAVE) {
                Text("On leave today.", style = MaterialTheme.typography.bodySmall)
            } else if (record != null && record.checkInAt != 0L) {
                Text(
                    "Checked in at ${StaffTools.timeText(record.checkInAt)}" +
                        if (record.late) " — late" else "",
                    color = if (record.late) StatusColors.bad else MaterialTheme.colorScheme.onSecondaryContainer,
                    style = MaterialTheme.typography.bodyMedium,
                )
                if (record.checkOutAt > 0) {
                    Text(
                        "Checked out at ${StaffTools.timeText(record.checkOutAt)}" +
                            if (record.leftEarly) " — before your last period ended" else "",
                        color = if (record.leftEarly) StatusColors.bad else MaterialTheme.colorScheme.onSecondaryContainer,
                        style = MaterialTheme.typography.bodySmall,
                    )
                } else {
                    Spacer(Modifier.height(6.dp))
                    OutlinedButton(
                        onClick = { start(true) },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !busy.value,
                    ) { Text(if (busy.value) "Please wait…" else "Check out now") }
                }
            } else {
                // An ABSENT record still shows the check-in button, and a check-in through act
                // replaces the status with PRESENT.
                if (record?.status == StaffAttendanceStatus.ABSENT) {
                    Text(
                        "Marked absent today — check in if you have come.",
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodySmall,
                    )
                } else {
                    // The late hint appears only when clockMin can read lateAfter as a time.
                    Text(
                        "Not checked in yet." +
                            if (StaffTools.clockMin(settings.lateAfter) != null)
                                " After ${settings.lateAfter} it counts as late." else "",
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                Spacer(Modifier.height(6.dp))
                Button(
                    onClick = { start(false) },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !busy.value,
                ) { Text(if (busy.value) "Please wait…" else "Check in now") }
            }
        }
    }
    // The spacer sits outside the card, keeping a gap before the next dashboard item.
    Spacer(Modifier.height(12.dp))
}

/**
 * Locale.US keeps the digits in plain ASCII on any device locale. The date follows the device's
 * default time zone.
 */
private fun todayIso(): String = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())

/** Staff who have not checked in yet, with buttons to mark each present or absent. */
@Composable
fun NotCheckedInCard(
    missing: List<StaffEntity>,
    onMarkAbsent: (StaffEntity) -> Unit,
    onMarkPresent: (StaffEntity) -> Unit,
) {
    // With an empty list nothing is drawn, not even the trailing spacer.
    if (missing.isEmpty()) return
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.errorContainer),
    ) {
        Column(modifier = Modifier.padding(12.dp)) {
            Text("Not checked in yet (${missing.size})", fontWeight = FontWeight.Bold)
            Text(
                "They have classes today. Their periods show in Ongoing classes for Assign duty.",
                style = MaterialTheme.typography.bodySmall,
            )
            // The buttons only pass the entity to the callbacks, so the caller must update the
            // list for a row to go away.
            missing.forEach { st ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(st.name, modifier = Modifier.weight(1f))
                    TextButton(onClick = { onMarkPresent(st) }) { Text("Present") }
                    TextButton(onClick = { onMarkAbsent(st) }) { Text("Absent") }
                }
            }
        }
    }
    Spacer(Modifier.height(12.dp))
}
