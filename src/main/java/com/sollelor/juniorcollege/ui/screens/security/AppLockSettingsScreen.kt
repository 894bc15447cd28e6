/*
 * Runs the App Lock settings screen, where the user sets, changes or removes a 4–8 digit PIN and,
 * once a PIN exists, picks fingerprint unlock and a re-lock delay. It copies appLock's isSet,
 * fingerprint and timeoutSeconds into local Compose state once, then each handler writes a change
 * to that state and to appLock together. Every outcome is reported by assigning msg, which the
 * LaunchedEffect turns into a snackbar. PinField is the input used for all PIN entry and cleans
 * keystrokes before they reach the caller's state.
 */
package com.sollelor.juniorcollege.ui.screens.security

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.sollelor.juniorcollege.SollelorApp
import com.sollelor.juniorcollege.fingerprintAvailable
import com.sollelor.juniorcollege.ui.components.AppScaffold

/**
 * navController, userName and onLogout are only passed through to AppScaffold; the screen's own
 * logic uses appLock and local state.
 */
@Composable
fun AppLockSettingsScreen(navController: NavController, userName: String, onLogout: () -> Unit) {
    val context = LocalContext.current
    // The application context must be a SollelorApp, otherwise this cast throws ClassCastException.
    val app = context.applicationContext as SollelorApp
    val appLock = app.appLock

    // These remember blocks have no keys, so appLock is read only when the screen first enters
    // composition; later changes made to appLock elsewhere are not reflected here until it
    // re-enters.
    var isSet by remember { mutableStateOf(appLock.isSet) }
    var fingerprint by remember { mutableStateOf(appLock.fingerprint) }
    var timeout by remember { mutableIntStateOf(appLock.timeoutSeconds) }
    // Checked once and cached, so the fingerprint switch keeps the enabled state it had when the
    // screen opened.
    val canFinger = remember { fingerprintAvailable(context) }

    // current holds the existing PIN typed for checks; pin1 and pin2 hold the new PIN and its
    // confirmation and are shared by both branches below.
    var current by remember { mutableStateOf("") }
    var pin1 by remember { mutableStateOf("") }
    var pin2 by remember { mutableStateOf("") }
    var msg by remember { mutableStateOf<String?>(null) }
    val snackbar = remember { SnackbarHostState() }
    // Show each message once, then clear it
    LaunchedEffect(msg) { msg?.let { snackbar.showSnackbar(it); msg = null } }

    AppScaffold(
        navController = navController,
        title = "App Lock",
        currentRoute = "app_lock",
        userName = userName,
        onLogout = onLogout
    ) { padding ->
        Column(
            modifier = Modifier
                .padding(padding)
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(16.dp)
        ) {
            SnackbarHost(snackbar)
            Text(
                if (isSet) "Lock is ON. The app asks for the PIN when it's opened, and again after it has been left for the time chosen below."
                else "Set a 4–8 digit PIN. The app will ask for it when it's opened. This is separate from your login password and stays on this phone only.",
                color = if (isSet) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.bodyMedium
            )
            Spacer(Modifier.height(20.dp))

            if (isSet) {
                PinField(current, { current = it }, "Current PIN")
                PinField(pin1, { pin1 = it }, "New PIN (leave blank to just remove)")
                // While pin1 is empty the confirmation field is hidden and the set button is
                // disabled, which leaves only removal available.
                if (pin1.isNotEmpty()) PinField(pin2, { pin2 = it }, "Confirm new PIN")
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    // Enabled as soon as one digit is typed; onClick checks the new PIN's length
                    // and compares the two new PINs.
                    Button(
                        onClick = {
                            when {
                                // The checks run in order, so a wrong current PIN is reported
                                // before any length or match problem; with the right current PIN,
                                // pin1 "123" and pin2 "123" give the length message. The upper
                                // limit of 8 is already enforced by PinField's take(8), so only
                                // the lower bound is checked.
                                !appLock.verify(current) -> msg = "Current PIN is wrong"
                                pin1.length < 4 -> msg = "PIN must be 4–8 digits"
                                pin1 != pin2 -> msg = "New PINs don't match"
                                else -> {
                                    appLock.setPin(pin1)
                                    // Clearing all three fields after success means the same
                                    // change cannot be applied again without retyping.
                                    msg = "PIN updated"; current = ""; pin1 = ""; pin2 = ""
                                }
                            }
                        },
                        modifier = Modifier.weight(1f),
                        enabled = pin1.isNotEmpty()
                    ) { Text("Set new PIN") }
                    OutlinedButton(
                        onClick = {
                            when {
                                // On success the local flags are reset, so the screen switches to
                                // the no-PIN branch, the settings card disappears and the
                                // fingerprint switch starts off if a PIN is set again.
                                appLock.verify(current) -> { appLock.clearPin(); isSet = false; fingerprint = false; current = ""; msg = "PIN removed" }
                                else -> msg = "Current PIN is wrong"
                            }
                        },
                        modifier = Modifier.weight(1f)
                    ) { Text("Remove PIN") }
                }
            } else {
                PinField(pin1, { pin1 = it }, "New PIN")
                PinField(pin2, { pin2 = it }, "Confirm PIN")
                // onClick repeats the length check even though the button is disabled below 4
                // digits, so a short PIN is rejected whichever way the click arrives.
                Button(
                    onClick = {
                        when {
                            pin1.length < 4 -> msg = "PIN must be 4–8 digits"
                            pin1 != pin2 -> msg = "PINs don't match"
                            else -> {
                                appLock.setPin(pin1)
                                // Setting isSet flips the screen to the change/remove branch and
                                // shows the fingerprint and re-lock card.
                                isSet = true; pin1 = ""; pin2 = ""; msg = "PIN set"
                            }
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = pin1.length >= 4
                ) { Text("Set PIN") }
            }

            if (isSet) {
                Spacer(Modifier.height(20.dp))
                Card(Modifier.fillMaxWidth()) {
                    Column(Modifier.padding(16.dp)) {
                        Text("Use Fingerprint/PIN unlock", fontWeight = FontWeight.Medium)
                        Text(if (canFinger) "Works for unlock and for the re-lock" else "No screen-lock/fingerprint enrolled on this phone",
                            style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                        // Each toggle is written straight to appLock with no confirm step; when
                        // canFinger is false the switch cannot be changed but still shows the
                        // stored value.
                        Switch(checked = fingerprint, onCheckedChange = { fingerprint = it; appLock.fingerprint = it },
                            enabled = canFinger, modifier = Modifier.align(Alignment.End))
                        Spacer(Modifier.height(12.dp))
                        // Values are seconds; labels show seconds below 60 and whole minutes from
                        // 60 on, so 30 shows "30s", 120 "2m" and 300 "5m".
                        val choices = listOf(15, 30, 60, 120, 300)
                        Text("Re-lock after", fontWeight = FontWeight.Medium)
                        Text("If the app has been in the background this long, it locks as soon as you come back",
                            style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                        Spacer(Modifier.height(8.dp))
                        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                            choices.forEach { s ->
                                FilterChip(selected = timeout == s, onClick = { timeout = s; appLock.timeoutSeconds = s },
                                    label = { Text(if (s < 60) "${s}s" else "${s / 60}m") })
                            }
                        }
                    }
                }
            }

            Spacer(Modifier.height(16.dp))
            // Shown whether or not a PIN is set, since it is the only way back in once the PIN is
            // lost.
            Text("Forgot the PIN? It can't be recovered. The way back in is Android Settings › Apps › Sollelor Jr. College › Storage › Clear data, then sign in again: everything that was synced comes back from the cloud (anything not yet synced on this phone is lost).",
                style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

@Composable
fun PinField(value: String, onChange: (String) -> Unit, label: String) {
    // The NumberPassword keyboard limits what is typed but not what is pasted, so the filter in
    // onValueChange still matters: pasting "12a3456789" leaves "12345678".
    OutlinedTextField(
        value = value,
        // Digits only, at most 8
        onValueChange = { onChange(it.filter { ch -> ch.isDigit() }.take(8)) },
        modifier = Modifier.fillMaxWidth(),
        label = { Text(label) },
        visualTransformation = PasswordVisualTransformation(),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
        singleLine = true
    )
    // The trailing 8dp gap lets callers stack several PinFields without adding their own spacing.
    Spacer(Modifier.height(8.dp))
}
