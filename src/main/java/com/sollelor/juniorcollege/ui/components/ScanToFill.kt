/*
 * Shows a button that gets a document from either the system file picker or the camera, reads its
 * text with DocumentReader on a coroutine, and turns that text into field values with ScanFill,
 * keeping only the form's own keys. A dialog then lets the user tick and edit each value, and only
 * the ticked values are passed to onApply. State moves through a fixed order: busy is set while
 * reading, then found holds the result and opens the dialog, and clearing found closes it. For the
 * camera, launchCamera must store pendingCameraUri before the capture starts, because the
 * TakePicture result only reports whether the image was saved, not where.
 */
package com.sollelor.juniorcollege.ui.components

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DocumentScanner
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.sollelor.juniorcollege.util.DocumentReader
import com.sollelor.juniorcollege.util.ScanFill
import java.io.File
import kotlinx.coroutines.launch

/**
 * Scan-to-fill: choose a document — from storage or straight from the
 * camera — read it, and offer the detected fields to tick and correct.
 * Nothing is applied until confirmed, and the form's usual Save still does
 * the real saving.
 *
 * [fields] are the form's own field keys; only matching detections are
 * offered.
 *
 * Camera capture uses `TakePicture` + a FileProvider-backed temp URI in the
 * cache directory; the CAMERA permission is requested when not yet granted.
 */
@Composable
fun ScanToFillButton(
    fields: List<String>,
    modifier: Modifier = Modifier,
    onApply: (Map<String, String>) -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // While true, the button is disabled and shows a spinner in place of the icon, so a second
    // read cannot start over a running one.
    var busy by remember { mutableStateOf(false) }
    // Null means no result dialog is shown. Any non-null map opens it, even an empty one, and
    // Apply, Cancel or dismissing the dialog sets it back to null.
    var found by remember { mutableStateOf<Map<String, String>?>(null) }
    // Holds the full text of the last successful read, shown on demand in the dialog under "Show
    // read text".
    var propsRaw by remember { mutableStateOf("") }
    // Shown in red under the button, and cleared when the next read starts.
    var error by remember { mutableStateOf<String?>(null) }
    var showSourceChooser by remember { mutableStateOf(false) }
    // Camera: keep the capture target while the system camera app is open.
    var pendingCameraUri by rememberSaveable { mutableStateOf<Uri?>(null) }

    // Only failures thrown by DocumentReader.read become the error message. busy is reset after
    // either outcome, so the button is enabled again.
    fun readFrom(uri: Uri) {
        busy = true
        error = null
        scope.launch {
            runCatching { DocumentReader.read(context, uri) }
                .onSuccess { raw ->
                    propsRaw = raw
                    // Detected keys that are not form fields are dropped here. For example, a
                    // parse giving {name, dob, extra} with fields [name, dob] leaves {name, dob}.
                    found = ScanFill.parse(raw).filterKeys { it in fields }
                }
                .onFailure { error = "Could not read it: ${it.message ?: "unknown error"}" }
            busy = false
        }
    }

    // OpenDocument gives null when the user backs out of the picker, and then nothing is read.
    val galleryLauncher =
        rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri: Uri? ->
            if (uri != null) readFrom(uri)
        }

    // TakePicture reports true only when the photo was written to the URI it was launched with.
    // That URI comes back from pendingCameraUri, which is rememberSaveable so it survives the
    // activity being recreated while the camera app is in front.
    val cameraLauncher =
        rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { saved ->
            val uri = pendingCameraUri
            if (saved && uri != null) readFrom(uri)
        }

    // Request runtime permission before the camera opens.
    val cameraPermissionLauncher =
        rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            if (granted) launchCamera(context, cameraLauncher) { pendingCameraUri = it }
        }

    // Every scan starts here. The source chooser decides between the camera path and the file
    // path.
    OutlinedButton(
        onClick = { showSourceChooser = true },
        enabled = !busy,
        modifier = modifier,
    ) {
        if (busy) {
            CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp)
        } else {
            Icon(Icons.Filled.DocumentScanner, null, modifier = Modifier.size(18.dp))
        }
        Spacer(Modifier.width(8.dp))
        Text(if (busy) "Reading the document…" else "Scan document to fill")
    }
    error?.let {
        Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
    }

    // The confirm slot is the camera path and the dismiss slot is the file path. Both close the
    // chooser first.
    if (showSourceChooser) {
        AlertDialog(
            onDismissRequest = { showSourceChooser = false },
            title = { Text("Scan from") },
            text = { Text("Take a photo with the camera, or pick a file (photo or PDF) from storage.") },
            confirmButton = {
                TextButton(onClick = {
                    showSourceChooser = false
                    // Ask for the camera permission only if it isn't granted yet.
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) ==
                        PackageManager.PERMISSION_GRANTED
                    ) {
                        // The permission is already held, so the camera opens directly.
                        launchCamera(context, cameraLauncher) { pendingCameraUri = it }
                    } else {
                        // If the permission is granted, its callback calls launchCamera. If it is
                        // denied, nothing happens and no error is shown.
                        cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
                    }
                }) { Text("Take Photo") }
            },
            dismissButton = {
                TextButton(onClick = {
                    showSourceChooser = false
                    galleryLauncher.launch(
                        arrayOf(
                            "image/*",
                            "application/pdf",
                            "application/msword",
                            "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                        )
                    )
                }) { Text("Pick File") }
            },
        )
    }

    // Copied into a local val so the delegated var can be smart-cast to non-null.
    val detected = found
    if (detected != null) {
        // Follows the order of fields and leaves out blank values. For example, fields [name, dob,
        // class] with detected {name="Ann", dob=" "} gives keep = [name].
        val keep = fields.filter { detected[it]?.isNotBlank() == true }
        // Keyed on detected, so a new scan resets earlier edits and ticks. Every kept value starts
        // out ticked.
        val values = remember(detected) { mutableStateMapOf<String, String>().apply { keep.forEach { put(it, detected.getValue(it)) } } }
        val ticked = remember(detected) { mutableStateMapOf<String, Boolean>().apply { keep.forEach { put(it, true) } } }
        var showText by remember(detected) { mutableStateOf(false) }

        // When keep is empty, the dialog reads "Nothing found" and Apply stays disabled. Apply is
        // enabled only while at least one row is ticked. It sends a map from each ticked key to
        // its edited text, which may be empty if the user cleared the field, and then closes the
        // dialog.
        AlertDialog(
            onDismissRequest = { found = null },
            title = { Text(if (keep.isEmpty()) "Nothing found" else "Found ${keep.size} detail(s)") },
            text = {
                Column(Modifier.verticalScroll(rememberScrollState())) {
                    Text(
                        if (keep.isEmpty())
                            "Couldn't pick out any details — try a clearer, straighter photo, or type them in."
                        else
                            "Untick or correct anything wrong. Nothing is saved until you press Save on the form.",
                        style = MaterialTheme.typography.bodySmall,
                    )
                    // Each row pairs a tick box with an editable value, both stored per key in the
                    // maps above.
                    keep.forEach { key ->
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Checkbox(
                                checked = ticked[key] == true,
                                onCheckedChange = { ticked[key] = it },
                            )
                            OutlinedTextField(
                                value = values[key].orEmpty(),
                                onValueChange = { values[key] = it },
                                label = { Text(key) },
                                singleLine = true,
                                modifier = Modifier.fillMaxWidth(),
                            )
                        }
                    }
                    // Toggles the raw-text view. showText resets to hidden for each new result.
                    TextButton(onClick = { showText = !showText }) {
                        Text(if (showText) "Hide read text" else "Show read text")
                    }
                    if (showText) {
                        Text(propsRaw, style = MaterialTheme.typography.bodySmall)
                    }
                }
            },
            confirmButton = {
                TextButton(
                    enabled = keep.any { ticked[it] == true },
                    onClick = {
                        onApply(
                            keep.filter { ticked[it] == true }
                                .associateWith { values[it].orEmpty() },
                        )
                        found = null
                    },
                ) { Text("Apply") }
            },
            dismissButton = { TextButton(onClick = { found = null }) { Text("Cancel") } },
        )
    }
}

/**
 * Creates a new cache file for the photo, records its content URI through setPending, and then
 * starts the capture.
 */
private fun launchCamera(
    context: Context,
    cameraLauncher: ManagedActivityResultLauncher<Uri, Boolean>,
    setPending: (Uri) -> Unit,
) {
    // mkdirs is harmless when the folder already exists, and its result is not checked.
    val dir = File(context.cacheDir, "camera").apply { mkdirs() }
    // The authority string must match a FileProvider declared by the app, or getUriForFile throws.
    // Each name carries the current time in milliseconds, so every capture gets a new file.
    val uri = FileProvider.getUriForFile(
        context,
        "${context.packageName}.fileprovider",
        File(dir, "scan_${System.currentTimeMillis()}.jpg"),
    )
    // This must run before launch, so that the result callback can find the captured file.
    setPending(uri)
    cameraLauncher.launch(uri)
}
