/*
 * Renders the add/edit student form and saves it through the student repository. StudentFormScreen
 * keeps one StudentEntity draft in Compose state. Every text field, dropdown, chip, scan result
 * and photo pick replaces the draft with a copy, and save() validates, trims and writes that copy.
 * For an edit, the stored row loads once into both original and the draft; original is the
 * baseline for the duplicate checks and also gates the Save button. The master lists come from
 * rememberMasterLookups and the academic years from their own flow, and both stay empty until
 * their first emission.
 */
package com.sollelor.juniorcollege.ui.screens.students

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import coil.compose.AsyncImage
import com.sollelor.juniorcollege.SollelorApp
import com.sollelor.juniorcollege.data.local.entity.Gender
import com.sollelor.juniorcollege.data.local.entity.StudentEntity
import com.sollelor.juniorcollege.data.local.entity.StudentStatus
import com.sollelor.juniorcollege.data.local.entity.displayName
import com.sollelor.juniorcollege.ui.components.DateField
import com.sollelor.juniorcollege.ui.components.LabeledDropdown
import com.sollelor.juniorcollege.ui.components.ScanToFillButton
import com.sollelor.juniorcollege.ui.nav.Routes
import com.sollelor.juniorcollege.ui.theme.sollelorTopBarColors
import com.sollelor.juniorcollege.util.AppImageStore
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

/** A new admission: the student form, which can be filled from a scanned document first. */
@Composable
fun StudentAddScreen(navController: NavController) {
    // Passing null makes the form start from a blank StudentEntity, show the scan button, title
    // itself "Add Student" and insert on save.
    StudentFormScreen(navController, studentId = null)
}

/** The scan-to-fill keys the form takes, in the form's order. */
private val SCAN_FIELDS = listOf(
    "studentName", "fatherName", "motherName", "dob", "gender", "category", "mobile", "address",
    "board", "boardRoll", "regNo", "barcode", "pen", "apaar", "stream",
)

/** The master lists for the student dropdowns, empty until loaded. */
@Composable
internal fun rememberMasterLookups(app: SollelorApp): MasterLookups {
    // The combined flow is built once and kept by remember, so recompositions reuse it instead of
    // resubscribing. combine emits only after each of the five repository flows has emitted at
    // least once; until then the empty MasterLookups is shown.
    val lookups by remember {
        combine(
            app.masterRepository.courses(), app.masterRepository.allStreams(), app.masterRepository.classes(),
            app.masterRepository.batches(), app.masterRepository.sections(),
        ) { courses, streams, classes, batches, sections -> MasterLookups(courses, streams, classes, batches, sections) }
    }.collectAsState(MasterLookups(emptyList(), emptyList(), emptyList(), emptyList(), emptyList()))
    return lookups
}

/**
 * The student form for a new student ([studentId] null) or an existing one. Saving checks that
 * the admission number is not used by another student and the roll number not by another in the
 * same class + stream.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun StudentFormScreen(navController: NavController, studentId: Long?) {
    val context = LocalContext.current
    val app = context.applicationContext as SollelorApp
    val scope = rememberCoroutineScope()
    val m = rememberMasterLookups(app)
    val years by app.masterRepository.academicYears().collectAsState(initial = emptyList())
    // Stays null for a new student, and for an edit until its row arrives. save() uses it to
    // choose between insert and update.
    var original by remember { mutableStateOf<StudentEntity?>(null) }
    var s by remember { mutableStateOf(StudentEntity(studentName = "")) }
    var error by remember { mutableStateOf<String?>(null) }
    // Blocks double taps. It is set before the suspending checks and cleared only when validation
    // fails, because a successful save leaves the screen.
    var saving by remember { mutableStateOf(false) }
    // Keyed on studentId, so the load runs once per id. If no row is found, original stays null
    // and the Save button stays disabled.
    LaunchedEffect(studentId) {
        if (studentId != null) app.studentRepository.getById(studentId)?.let { original = it; s = it }
    }
    // OpenDocument returns null when the user cancels, and a null from AppImageStore.persist also
    // leaves the photo unchanged. Otherwise the draft keeps the persisted result as a string.
    val photoPicker = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        uri?.let { AppImageStore.persist(context, it, "student_photos") }?.let { s = s.copy(photoUri = it.toString()) }
    }

    // Runs in the composition's coroutine scope, so leaving the screen cancels a save that is
    // still in progress.
    fun save() = scope.launch {
        if (saving) return@launch
        saving = true
        // Numbers are trimmed before the checks and before storage, so " 12 " and "12" count as
        // the same number.
        val admissionNo = s.admissionNo.trim()
        val rollNo = s.rollNo.trim()
        val old = original
        // The student's own numbers are not checked against itself.
        val rollMoved = old == null || rollNo != old.rollNo || s.classId != old.classId || s.streamId != old.streamId
        // The checks run in order and the first failure wins, so a blank name is reported before
        // any repository lookup. A blank admission or roll number skips its check, and the
        // admission check is skipped when the number equals the stored one. For example, moving
        // roll 7 from class A to class B checks roll 7 in B even though the number itself did not
        // change.
        error = when {
            s.studentName.isBlank() -> "Enter the student's name"
            admissionNo.isNotBlank() && admissionNo != old?.admissionNo && app.studentRepository.isAdmissionNoTaken(admissionNo) ->
                "Admission number $admissionNo already exists"
            rollNo.isNotBlank() && rollMoved && app.studentRepository.isRollNoTaken(rollNo, s.classId, s.streamId) ->
                "Roll no $rollNo is already used in this class + stream"
            else -> null
        }
        // On failure the draft is kept and the button is enabled again, so the user can correct
        // the entry and retry.
        if (error != null) {
            saving = false
            return@launch
        }
        // Only these three fields are trimmed; every other field is stored as typed.
        val row = s.copy(admissionNo = admissionNo, rollNo = rollNo, studentName = s.studentName.trim())
        if (old == null) {
            // After an insert, the form is popped and the new student's profile is opened with the
            // returned id, so Back from the profile skips the filled form.
            val id = app.studentRepository.addStudent(row)
            navController.popBackStack()
            navController.navigate(Routes.studentProfile(id))
        } else {
            // An edit simply returns to whichever screen opened the form.
            app.studentRepository.updateStudent(row)
            navController.popBackStack()
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(if (studentId == null) "Add Student" else "Edit Student") },
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back") }
                },
                colors = sollelorTopBarColors()
            )
        }
    ) { pad ->
        Column(
            Modifier.padding(pad).fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            if (studentId == null) {
                // Offered only for a new student. SCAN_FIELDS tells the scanner which keys to look
                // for, and the callback receives the key/value entries it found.
                ScanToFillButton(fields = SCAN_FIELDS, modifier = Modifier.fillMaxWidth()) { found ->
                    var n = s
                    // Results are folded into the local copy n and written to s once at the end,
                    // so a scan causes a single state change. A gender that is not an exact Gender
                    // constant name is dropped by runCatching. A stream matches the first master
                    // stream whose name contains the scanned text, ignoring case, and also sets
                    // that stream's course. Unknown keys leave the draft unchanged.
                    found.forEach { (key, v) ->
                        n = when (key) {
                            "studentName" -> n.copy(studentName = v)
                            "fatherName" -> n.copy(fatherName = v)
                            "motherName" -> n.copy(motherName = v)
                            "dob" -> n.copy(dob = v)
                            "gender" -> runCatching { n.copy(gender = Gender.valueOf(v)) }.getOrDefault(n)
                            "category" -> n.copy(category = v)
                            "mobile" -> n.copy(mobileNo1 = v)
                            "address" -> n.copy(address = v)
                            "board" -> n.copy(boardName = v)
                            "boardRoll" -> n.copy(boardRollNumber = v)
                            "regNo" -> n.copy(registrationNumber = v)
                            "barcode" -> n.copy(barcodeNumber = v)
                            "pen" -> n.copy(penNo = v)
                            "apaar" -> n.copy(apaarId = v)
                            "stream" -> m.streams.firstOrNull { it.name.contains(v, ignoreCase = true) }
                                ?.let { st -> n.copy(streamId = st.id, courseId = st.courseId) } ?: n
                            else -> n
                        }
                    }
                    s = n
                }
            }
            FormTitle("Admission")
            Field("Admission No", s.admissionNo) { s = s.copy(admissionNo = it) }
            Field("Roll No", s.rollNo) { s = s.copy(rollNo = it) }
            DateField("Date of Joining", s.dateOfJoining, { s = s.copy(dateOfJoining = it) }, Modifier.fillMaxWidth())
            LabeledDropdown("Academic Year", years, s.academicYearId, { it.id }, { it.label }, { s = s.copy(academicYearId = it) }, Modifier.fillMaxWidth())
            // The enum ordinal, widened to Long, serves as the dropdown id and is mapped back by
            // searching the entries. An id that matches no ordinal leaves the status unchanged.
            LabeledDropdown(
                "Status", StudentStatus.entries, s.status.ordinal.toLong(), { it.ordinal.toLong() }, { it.displayName() },
                { id -> StudentStatus.entries.firstOrNull { it.ordinal.toLong() == id }?.let { s = s.copy(status = it) } },
                Modifier.fillMaxWidth(),
            )

            FormTitle("Personal")
            Field("Student Name", s.studentName) { s = s.copy(studentName = it) }
            Field("Father Name", s.fatherName) { s = s.copy(fatherName = it) }
            Field("Mother Name", s.motherName) { s = s.copy(motherName = it) }
            DateField("Date of Birth", s.dob, { s = s.copy(dob = it) }, Modifier.fillMaxWidth())
            // One chip per Gender constant, labelled with its raw enum name. Tapping a chip
            // replaces the gender.
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                Text("Gender")
                Gender.entries.forEach { g ->
                    FilterChip(selected = s.gender == g, onClick = { s = s.copy(gender = g) }, label = { Text(g.name) })
                }
            }
            Field("Category", s.category) { s = s.copy(category = it) }
            Field("Caste", s.caste) { s = s.copy(caste = it) }
            Field("Address", s.address, singleLine = false) { s = s.copy(address = it) }
            // Input is reduced to digits and cut to four characters, so pasting "1234-5678" stores
            // "1234".
            Field("Aadhaar (last 4 digits)", s.aadhaarLast4, KeyboardType.Number) { s = s.copy(aadhaarLast4 = it.filter(Char::isDigit).take(4)) }

            FormTitle("Contact")
            Field("Mobile No 1", s.mobileNo1, KeyboardType.Phone) { s = s.copy(mobileNo1 = it) }
            Field("Mobile No 2", s.mobileNo2, KeyboardType.Phone) { s = s.copy(mobileNo2 = it) }
            Field("WhatsApp No", s.whatsappNo, KeyboardType.Phone) { s = s.copy(whatsappNo = it) }

            FormTitle("Academic")
            // Picking a course leaves streamId as it is.
            LabeledDropdown("Course", m.courses, s.courseId, { it.id }, { it.name }, { s = s.copy(courseId = it) }, Modifier.fillMaxWidth())
            // A stream belongs to a course, so picking one sets the course too.
            LabeledDropdown("Stream", m.streams, s.streamId, { it.id }, { it.name }, { id ->
                s = s.copy(streamId = id, courseId = m.streams.firstOrNull { it.id == id }?.courseId ?: s.courseId)
            }, Modifier.fillMaxWidth())
            LabeledDropdown("Class", m.classes, s.classId, { it.id }, { it.name }, { s = s.copy(classId = it) }, Modifier.fillMaxWidth())
            LabeledDropdown("Batch", m.batches, s.batchId, { it.id }, { it.name }, { s = s.copy(batchId = it) }, Modifier.fillMaxWidth())
            LabeledDropdown("Section", m.sections, s.sectionId, { it.id }, { it.name }, { s = s.copy(sectionId = it) }, Modifier.fillMaxWidth())
            Field("Board", s.boardName) { s = s.copy(boardName = it) }
            Field("UDISE Code", s.udiseCode) { s = s.copy(udiseCode = it) }
            Field("PEN Number", s.penNo) { s = s.copy(penNo = it) }
            Field("APAAR ID", s.apaarId) { s = s.copy(apaarId = it) }
            Field("ADN 1", s.adn1) { s = s.copy(adn1 = it) }
            Field("ADN 2", s.adn2) { s = s.copy(adn2 = it) }
            Field("ADN 3", s.adn3) { s = s.copy(adn3 = it) }

            FormTitle("Hostel")
            Row(verticalAlignment = Alignment.CenterVertically) {
                Checkbox(checked = s.isHosteller, onCheckedChange = { s = s.copy(isHosteller = it) })
                Text("Hosteller")
            }
            // Unticking Hosteller only hides this field. The hostelRoom text stays in the draft
            // and is still saved.
            if (s.isHosteller) Field("Block / Room", s.hostelRoom) { s = s.copy(hostelRoom = it) }

            FormTitle("Board Exam")
            Field("Board Roll No", s.boardRollNumber) { s = s.copy(boardRollNumber = it) }
            Field("Registration No", s.registrationNumber) { s = s.copy(registrationNumber = it) }
            Field("Barcode No", s.barcodeNumber) { s = s.copy(barcodeNumber = it) }

            FormTitle("Photo")
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // The preview appears only once a photo URI is set, and AsyncImage loads it from
                // the stored string.
                s.photoUri?.let { AsyncImage(model = it, contentDescription = "Photo", modifier = Modifier.size(72.dp, 92.dp)) }
                OutlinedButton(onClick = { photoPicker.launch(arrayOf("image/*")) }) { Text(if (s.photoUri == null) "Choose photo" else "Change photo") }
            }

            error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            Spacer(Modifier.height(8.dp))
            // An edit waits for the stored record, so it never saves as a new student.
            Button(onClick = { save() }, enabled = !saving && (studentId == null || original != null), modifier = Modifier.fillMaxWidth()) { Text("Save") }
            Spacer(Modifier.height(24.dp))
        }
    }
}

/**
 * Section heading for the form, with top padding to separate it from the group above.
 */
@Composable
private fun FormTitle(title: String) {
    Text(title, style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(top = 8.dp))
}

/**
 * Full-width outlined text field shared by the form, single-line by default. keyboardType only
 * changes the soft keyboard shown; it does not filter what is typed or pasted.
 */
@Composable
private fun Field(
    label: String,
    value: String,
    keyboardType: KeyboardType = KeyboardType.Text,
    singleLine: Boolean = true,
    onChange: (String) -> Unit,
) {
    OutlinedTextField(
        value = value, onValueChange = onChange, label = { Text(label) }, singleLine = singleLine,
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType), modifier = Modifier.fillMaxWidth(),
    )
}
