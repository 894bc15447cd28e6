/*
 * Runs a one-student-at-a-time photo capture flow. It shows the first student in the view model's
 * missing list who has not been skipped. On request it checks the camera permission, opens the
 * system camera on a FileProvider URI, and passes that URI to the view model when the capture
 * succeeds. The pending student id and URI are kept in saveable state so both result callbacks can
 * read them after the camera or permission dialog returns. Progress and the class filter come from
 * the view model's flows, while the skip set lives only in this composition.
 */
package com.sollelor.juniorcollege.ui.screens.students

import android.Manifest
import android.content.pm.PackageManager
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavController
import com.sollelor.juniorcollege.SollelorApp
import com.sollelor.juniorcollege.data.local.entity.ClassEntity
import com.sollelor.juniorcollege.ui.components.AppScaffold
import com.sollelor.juniorcollege.ui.components.LabeledDropdown
import java.io.File

@Composable
fun PhotoModeScreen(
    navController: NavController,
    userName: String,
    onLogout: () -> Unit
) {
    val context = LocalContext.current
    // The cast throws unless the application class is SollelorApp, and the factory below needs its
    // repositories.
    val app = context.applicationContext as SollelorApp
    val vm: PhotoModeViewModel = viewModel(
        factory = viewModelFactory {
            initializer { PhotoModeViewModel(app.studentRepository, app.masterRepository) }
        }
    )
    val state by vm.state.collectAsState()
    val classes by vm.classes.collectAsState()
    val selectedClass by vm.selectedClassId.collectAsState()

    // Local "skip" set: students the operator passed on for now (no photo yet).
    var skipped by remember { mutableStateOf(setOf<Long>()) }
    // Recomputed on every recomposition. A student leaves the queue when state.missing no longer
    // holds them or their id is in skipped, so the next one becomes current without extra
    // bookkeeping.
    val queue = state.missing.filter { it.id !in skipped }
    val current = queue.firstOrNull()

    // rememberSaveable keeps these values across activity recreation while the camera app is in
    // front. With plain remember they could come back null, and the check on the capture result
    // would silently drop the photo.
    var pendingId by rememberSaveable { mutableStateOf<Long?>(null) }
    var pendingUri by rememberSaveable { mutableStateOf<Uri?>(null) }

    val captureLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.TakePicture()
    ) { success ->
        val id = pendingId
        val uri = pendingUri
        // A cancelled or failed capture saves nothing, and the student stays current.
        if (success && id != null && uri != null) {
            // TakePicture only signals success (no path/extras); store our captured URI.
            vm.savePhoto(id, uri.toString())
        }
    }

    fun launchCamera(studentId: Long) {
        val dir = File(context.getExternalFilesDir(null), "student_photos").apply { mkdirs() }
        // The millisecond timestamp gives each capture its own file, so retaking a photo never
        // overwrites one already handed to the view model.
        val file = File(dir, "cam_${System.currentTimeMillis()}.jpg")
        // The authority must match a FileProvider declared as packageName plus ".fileprovider"
        // whose paths cover this directory. Otherwise getUriForFile throws.
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
        // Both values must be set before launch, because the result callback reads them rather
        // than receiving a path from TakePicture.
        pendingId = studentId
        pendingUri = uri
        captureLauncher.launch(uri)
    }

    val permissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        if (granted) {
            // Reuses the id stored in onTakePhoto, since the permission result carries no student.
            // A denial does nothing, and pressing the button again asks again.
            pendingId?.let { launchCamera(it) }
        }
    }

    fun onTakePhoto(studentId: Long) {
        val has = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) ==
                PackageManager.PERMISSION_GRANTED
        if (has) {
            launchCamera(studentId)
        } else {
            // Only the id is stored here; the URI is created later in launchCamera once permission
            // is granted.
            pendingId = studentId
            permissionLauncher.launch(Manifest.permission.CAMERA)
        }
    }

    AppScaffold(navController, "Photo Mode", "photo_mode", userName, onLogout) { padding ->
        Column(
            modifier = Modifier
                .padding(padding)
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Id 0 is a synthetic "All classes" entry. Picking it sends null to setClassFilter,
            // and a null selection maps back to 0 for display. Skips are cleared because they
            // belonged to the previous filter's queue.
            LabeledDropdown(
                label = "Class",
                options = listOf(ClassEntity(0, "All classes")) + classes,
                selectedId = selectedClass ?: 0,
                optionId = { it.id },
                optionLabel = { it.name },
                onSelect = { id ->
                    vm.setClassFilter(id?.takeIf { it != 0L })
                    skipped = emptySet()
                },
                modifier = Modifier.fillMaxWidth()
            )

            Spacer(Modifier.height(12.dp))

            // Progress
            val progress = if (state.total > 0) state.withPhoto.toFloat() / state.total else 0f
            // For example, 12 of 40 students with photos gives 0.3. A total of 0 shows 0 instead
            // of dividing by zero.
            LinearProgressIndicator(progress = { progress }, modifier = Modifier.fillMaxWidth().height(8.dp))
            Spacer(Modifier.height(4.dp))
            Text(
                "${state.withPhoto} of ${state.total} have a photo  •  ${state.missing.size} left",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.outline
            )

            Spacer(Modifier.height(24.dp))

            // With no current student there are two cases. Either nothing is missing, or every
            // missing student has been skipped.
            if (current != null) {
                Card(modifier = Modifier.fillMaxWidth()) {
                    Column(
                        modifier = Modifier.fillMaxWidth().padding(24.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text(current.name, style = MaterialTheme.typography.headlineSmall,
                            fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
                        Spacer(Modifier.height(4.dp))
                        // For example, classStream "XI Science" with rollNo "7" gives "XI Science
                        // •  Roll 7". Blank parts are filtered out before joining, so no stray
                        // separator appears.
                        val meta = listOf(current.classStream,
                            if (current.rollNo.isNotBlank()) "Roll ${current.rollNo}" else "")
                            .filter { it.isNotBlank() }.joinToString("  •  ")
                        Text(meta, style = MaterialTheme.typography.bodyMedium,
                            color = MaterialTheme.colorScheme.outline)
                        Spacer(Modifier.height(20.dp))
                        Button(
                            onClick = { onTakePhoto(current.id) },
                            modifier = Modifier.fillMaxWidth().height(56.dp)
                        ) { Text("Open Camera & Take Photo") }
                        Spacer(Modifier.height(8.dp))
                        OutlinedButton(
                            onClick = { skipped = skipped + current.id },
                            modifier = Modifier.fillMaxWidth()
                        ) { Text("Skip for now") }
                    }
                }
                Spacer(Modifier.height(12.dp))
                Text(
                    "After each photo is saved, the next student appears. Photos upload on the next sync.",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.outline,
                    textAlign = TextAlign.Center
                )
            } else if (state.missing.isEmpty()) {
                // A total of 0 means the current filter has no students at all, not that the work
                // is finished.
                Text(
                    if (state.total == 0) "No active students here." else "Every student has a photo. All done!",
                    style = MaterialTheme.typography.titleMedium,
                    textAlign = TextAlign.Center
                )
            } else {
                // Reached when students are still missing but all of them are in skipped.
                Text(
                    "You skipped ${skipped.size} student(s).",
                    style = MaterialTheme.typography.titleMedium, textAlign = TextAlign.Center
                )
                Spacer(Modifier.height(8.dp))
                // Emptying the set puts every still-missing student back into the queue in the
                // view model's order.
                Button(onClick = { skipped = emptySet() }) { Text("Show them again") }
            }
        }
    }
}
