/*
 * Shows one student's profile. A ViewModel built from the app's repositories supplies state flows
 * for the student, academic names, attendance percentage, a deleted flag and one-shot messages,
 * and the screen collects and renders them. While the student is still null only a spinner
 * appears. Once it loads, the photo, contact buttons, attendance card, shortcut links and detail
 * sections are drawn in one scrolling column. Top-bar actions open dialogs by flipping
 * MutableState flags that this screen owns. Report export and photo copying run in the screen's
 * coroutine scope and report through the shared snackbar host, and a true deleted flag pops the
 * screen.
 */
package com.sollelor.juniorcollege.ui.screens.students

import android.content.Context
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.AddAPhoto
import androidx.compose.material.icons.filled.Chat
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.IconButton
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavController
import coil.compose.AsyncImage
import com.sollelor.juniorcollege.SollelorApp
import com.sollelor.juniorcollege.ui.LocalIsAdmin
import com.sollelor.juniorcollege.ui.canUse
import com.sollelor.juniorcollege.ui.components.AskDeleteDialog
import com.sollelor.juniorcollege.ui.nav.Routes
import com.sollelor.juniorcollege.ui.theme.sollelorTopBarColors
import com.sollelor.juniorcollege.util.ContactActions
import com.sollelor.juniorcollege.util.DocPdf
import com.sollelor.juniorcollege.util.PdfExporter
import com.sollelor.juniorcollege.util.StudentReport
import com.sollelor.juniorcollege.data.local.entity.StudentEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.text.Regex

/**
 * Entry point for the student profile route: studentId selects the record, and actorName goes to
 * the ViewModel, defaulting to an empty string when the caller gives none.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun StudentProfileScreen(
    navController: NavController,
    studentId: Long,
    actorName: String = ""
) {
    val context = LocalContext.current
    // The application context must be a SollelorApp; any other Application class makes this cast
    // throw when the screen opens.
    val app = context.applicationContext as SollelorApp
    // viewModel() returns the instance already held by the current ViewModelStoreOwner if there is
    // one, so the initializer runs only on first creation. A later call with a different studentId
    // or actorName under the same owner does not rebuild it.
    val vm: StudentProfileViewModel = viewModel(
        factory = viewModelFactory {
            initializer {
                StudentProfileViewModel(
                    app.studentRepository,
                    app.attendanceRepository,
                    app.auditRepository,
                    app.masterRepository,
                    studentId,
                    actorName
                )
            }
        }
    )
    // Each collectAsState subscribes to one ViewModel flow and recomposes the screen when it
    // emits; student stays null until loaded, which selects the spinner branch below.
    val student by vm.student.collectAsState()
    val names by vm.academicNames.collectAsState()
    val attendancePct by vm.attendancePercent.collectAsState()
    val done by vm.deleted.collectAsState()
    val msg by vm.message.collectAsState()
    // These flags are passed down as MutableState so helper composables can open and close the
    // dialogs and menu; remember keeps them across recompositions but not across a configuration
    // change.
    val confirm = remember { mutableStateOf(false) }
    val menuOpen = remember { mutableStateOf(false) }
    val reportConfirm = remember { mutableStateOf(false) }
    val snackbarHostState = remember { SnackbarHostState() }
    // isAdmin comes from the students module check and gates the whole top-bar action set, while
    // realAdmin only decides which of the two delete dialogs appears.
    val isAdmin = canUse("students")
    val realAdmin = LocalIsAdmin.current
    // Scope bound to this composition; report and photo jobs launched in it are cancelled when the
    // screen leaves composition.
    val scope = rememberCoroutineScope()

    // Report export: asks each time whether the PDF includes the letterhead.
    if (reportConfirm.value) {
        // Both buttons call makeReport with identical arguments except letterhead, so dismissing
        // the dialog by tapping outside is the only way to close it without exporting.
        AlertDialog(
            onDismissRequest = { reportConfirm.value = false },
            confirmButton = {
                TextButton(
                    onClick = { makeReport(
                    scope = scope,
                    showReportDialog = reportConfirm,
                    app = app,
                    studentId = studentId,
                    snackbarHostState = snackbarHostState,
                    context = context,
                    letterhead = true
                ) }) {
                    Text("With letterhead")
                }
            },
            dismissButton = {
                TextButton(
                    onClick = { makeReport(
                    scope = scope,
                    showReportDialog = reportConfirm,
                    app = app,
                    studentId = studentId,
                    snackbarHostState = snackbarHostState,
                    context = context,
                    letterhead = false
                ) }) {
                    Text("Without letterhead")
                }
            },
            title = { Text("Download report") },
            text = { Text("Include the college letterhead on this PDF?") }
        )
    }

    // "Save photo as…" — pick a location and a filename.
    val photoSaver = androidx.activity.compose.rememberLauncherForActivityResult(
        androidx.activity.result.contract.ActivityResultContracts.CreateDocument("image/jpeg")
    ) { destUri ->
        val photo = student?.photoUri
        // destUri is null when the user cancels the picker. The photo is read from the latest
        // student value when the callback runs, so nothing is copied if no photo is stored by
        // then.
        if (destUri != null && photo != null) {
            // The copy is suspending work (IO followed by a snackbar), so it is launched in the
            // composition scope rather than run inside the result callback.
            scope.launch {
                savePhoto(
                    snackbarHostState = snackbarHostState,
                    context = context,
                    photo = photo,
                    destUri = destUri
                )
            }
        }
    }
    // Keyed on done, so this reruns only when the deleted flag changes; once it becomes true the
    // screen removes itself from the back stack.
    LaunchedEffect(done) { if (done) navController.popBackStack() }
    // showSnackbar suspends until the snackbar is dismissed or times out, and only then is
    // consumeMessage called, so the message is never consumed before it has been shown; a new msg
    // value restarts the effect.
    LaunchedEffect(msg) {
        msg?.let {
            snackbarHostState.showSnackbar(it)
            vm.consumeMessage()
        }
    }

    // The top bar's actions and the dialogs below read the same state flags, which is how a menu
    // tap opens a dialog.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Student Profile") },
                navigationIcon = { backNavigationIcon(navController = navController) },
                actions = {
                    topBarActions(
                        isAdmin = isAdmin,
                        student = student,
                        photoSaver = photoSaver,
                        showReportDialog = reportConfirm,
                        navController = navController,
                        studentId = studentId,
                        menuOpen = menuOpen,
                        vm = vm,
                        showDeleteConfirm = confirm
                    )
                },
                colors = sollelorTopBarColors()
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) }
    ) { pad ->
        val s = student
        // Until the student loads, a centred spinner is shown and return@Scaffold skips everything
        // else, including both delete dialogs.
        if (s == null) {
            Box(
                Modifier
                    .padding(pad)
                    .fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator()
            }
            return@Scaffold
        }

        // padding(pad) keeps the content clear of the top bar before scrolling starts; the
        // trailing 16.dp padding comes after verticalScroll, so it belongs to the scrolled content
        // and moves with it.
        Column(
            modifier = Modifier
                .padding(pad)
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(16.dp)
        ) {
            // Passport-size photo with an update badge -- tap to change.
            val photoShape = RoundedCornerShape(20.dp)
            // The fixed 180 by 230 dp frame gives the photo portrait proportions; shadow, clip,
            // background and border all reuse photoShape so the corners line up, and the whole
            // frame is the tap target.
            Box(
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .width(180.dp)
                    .height(230.dp)
                    .shadow(8.dp, photoShape)
                    .clip(photoShape)
                    .background(MaterialTheme.colorScheme.primaryContainer)
                    .border(1.dp, MaterialTheme.colorScheme.outlineVariant, photoShape)
                    .clickable {
                        photoClick(
                            navController = navController,
                            studentId = studentId
                        )
                    },
                contentAlignment = Alignment.TopStart
            ) {
                // A stored photo URI is loaded asynchronously and cropped to fill the frame;
                // without one, a large person icon is centred instead.
                if (s.photoUri != null) {
                    AsyncImage(
                        model = s.photoUri,
                        contentDescription = "Photo",
                        modifier = Modifier
                            .fillMaxSize()
                            .clip(photoShape),
                        contentScale = ContentScale.Crop
                    )
                } else {
                    Icon(
                        Icons.Default.Person,
                        contentDescription = null,
                        modifier = Modifier
                            .align(Alignment.Center)
                            .size(96.dp),
                        tint = MaterialTheme.colorScheme.onPrimaryContainer
                    )
                }
                // The badge is declared after the photo so it draws on top at the bottom-right; it
                // has no click handler, so taps on it reach the frame's clickable.
                Box(
                    modifier = Modifier
                        .align(Alignment.BottomEnd)
                        .padding(10.dp)
                        .size(40.dp)
                        .shadow(4.dp, CircleShape)
                        .clip(CircleShape)
                        .background(MaterialTheme.colorScheme.primary),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        Icons.Default.AddAPhoto,
                        contentDescription = "Change photo",
                        modifier = Modifier.size(22.dp),
                        tint = MaterialTheme.colorScheme.onPrimary
                    )
                }
            }
            Spacer(Modifier.height(12.dp))
            Text(
                text = s.studentName,
                style = MaterialTheme.typography.headlineMedium,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.align(Alignment.CenterHorizontally)
            )
            Text(
                "Admission No: ${s.admissionNo}",
                modifier = Modifier.align(Alignment.CenterHorizontally)
            )

            // Quick contact: best available call number (mobile1→2→whatsapp)
            // and the WhatsApp number (mobile1). Hidden when no numbers.
            val callNo = s.mobileNo1.ifBlank { s.mobileNo2 }
                .ifBlank { s.whatsappNo }
            // Worked case: with mobileNo1 and mobileNo2 blank and whatsappNo set, callNo becomes
            // whatsappNo and waNo is blank, so only the Call button appears.
            val waNo = s.mobileNo1
            // The row appears when either number is non-blank; each button then checks its own
            // number, and weight(1f) lets a lone button take the full width.
            if (callNo.isNotBlank() || waNo.isNotBlank()) {
                Spacer(Modifier.height(12.dp))
                Row(
                    modifier = Modifier
                        .align(Alignment.CenterHorizontally)
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    if (callNo.isNotBlank()) {
                        // dial receives the fallback-chosen callNo, which is not necessarily
                        // mobileNo1.
                        OutlinedButton(
                            onClick = { ContactActions.dial(context, callNo) },
                            modifier = Modifier.weight(1f)
                        ) {
                            Icon(Icons.Default.Phone, contentDescription = null)
                            Spacer(Modifier.width(6.dp))
                            Text("Call")
                        }
                    }
                    if (waNo.isNotBlank()) {
                        OutlinedButton(
                            onClick = {
                                whatsAppAction(
                                    context = context,
                                    number = waNo,
                                    student = s
                                )
                            },
                            modifier = Modifier.weight(1f)
                        ) {
                            Icon(Icons.Default.Chat, contentDescription = null)
                            Spacer(Modifier.width(6.dp))
                            Text("WhatsApp")
                        }
                    }
                }
            }

            Spacer(Modifier.height(16.dp))

            // Attendance summary
            Card(modifier = Modifier.fillMaxWidth()) {
                attendanceSummary(attendancePct = attendancePct)
            }

            Spacer(Modifier.height(16.dp))
            // Contextual shortcuts for THIS student
            Card(modifier = Modifier.fillMaxWidth()) {
                quickActions(navController = navController, studentId = studentId)
            }

            Spacer(Modifier.height(16.dp))

            // Sections render in this fixed order; each ProfileSection adds its own top spacing,
            // heading and card around the rows.
            ProfileSection(title = "Personal Details") {
                PersonalDetailsSection(s = s)
            }
            ProfileSection(title = "Contact") {
                ContactDetailsSection(s = s)
            }
            ProfileSection(title = "Academic") { AcademicDetailsSection(s = s, academicNames = vm.academicNames.collectAsState()) }
            ProfileSection(title = "Hostel") {
                HostellerSection(s = s)
            }
            // The board-exam section depends on whether the class is a second-year one.
            val secondYear = names.className.contains("second", ignoreCase = true)
            // The title is always shown, but boardExam lists the board fields only when secondYear
            // is true; for example, a className of "Second Year Science" matches, while "First
            // Year" shows just the note.
            ProfileSection(title = "Board Exam (+2 Second Year)") {
                boardExam(secondYear, s)
            }

            Spacer(Modifier.height(24.dp))
        }

        // Non-admins get AskDeleteDialog, which receives the table, cloud id and module and never
        // the ViewModel. Example label: roll "7" gives "Student: <name> (Roll 7)", and a blank
        // roll drops the bracket.
        if (confirm.value && !realAdmin) {
            val label = "Student: ${s.studentName}" +
                    if (s.rollNo.isNotBlank()) " (Roll ${s.rollNo})" else ""
            AskDeleteDialog(
                label = label,
                table = "students",
                cloudId = s.remoteId,
                module = "students",
                onDismiss = { confirm.value = false }
            )
        }
        // The two conditions differ only in realAdmin, so at most one delete dialog shows. This
        // one hands the ViewModel and the confirm flag to DeleteStudentButton, and a later true
        // deleted flag triggers the back-navigation effect.
        if (confirm.value && realAdmin) {
            AlertDialog(
                onDismissRequest = { confirm.value = false },
                title = { Text("Delete student?") },
                text = { deleteDialogText(s) },
                confirmButton = {
                    DeleteStudentButton(
                        viewModel = vm,
                        s = s,
                        showDeleteConfirm = confirm
                    )
                },
                dismissButton = { TextButton(onClick = { DismissDeleteConfirm(confirm) }) { Text("Cancel") } }
            )
        }
    }
}

/**
 * Wraps one titled block: the 12.dp top spacer separates consecutive sections, and content goes
 * into a padded Column inside a full-width card, so callers can emit rows one after another.
 */
@Composable
fun ProfileSection(title: String, content: @Composable () -> Unit) {
    Spacer(Modifier.height(12.dp))
    Text(title, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
    Spacer(Modifier.height(4.dp))
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(Modifier.padding(12.dp)) { content() }
    }
}

// One labelled value row (used in the profile detail sections).
@Composable
fun ProfileRow(label: String, value: String) {
    // Label and value split the width 1 : 1.2, so the label gets about 45% and the value about
    // 55%; a blank value is shown as "-".
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Text(
            text = label,
            modifier = Modifier.weight(1f),
            color = MaterialTheme.colorScheme.outline
        )
        Text(
            value.ifBlank { "-" },
            modifier = Modifier.weight(1.2f),
            fontWeight = FontWeight.Medium
        )
    }
}

/**
 * Three label/value pairs in equal-weight columns, each a third of the row; small outline-coloured
 * labels sit above their values, and blank values render as "-".
 */
@Composable
fun ProfileRow3(
    label1: String,
    value1: String,
    label2: String,
    value2: String,
    label3: String,
    value3: String
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = label1,
                color = MaterialTheme.colorScheme.outline,
                style = MaterialTheme.typography.labelSmall
            )
            Text(
                value1.ifBlank { "-" },
                fontWeight = FontWeight.Medium
            )
        }
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = label2,
                color = MaterialTheme.colorScheme.outline,
                style = MaterialTheme.typography.labelSmall
            )
            Text(
                value2.ifBlank { "-" },
                fontWeight = FontWeight.Medium
            )
        }
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = label3,
                color = MaterialTheme.colorScheme.outline,
                style = MaterialTheme.typography.labelSmall
            )
            Text(
                value3.ifBlank { "-" },
                fontWeight = FontWeight.Medium
            )
        }
    }
}

// Builds the student's report PDF and opens the share sheet. Closes the
// report dialog first; failures are shown as a snackbar.
private fun makeReport(
    scope: kotlinx.coroutines.CoroutineScope,
    showReportDialog: MutableState<Boolean>,
    app: SollelorApp,
    studentId: Long,
    snackbarHostState: SnackbarHostState,
    context: Context,
    letterhead: Boolean
) {
    // The dialog is closed before the coroutine starts, so it disappears at once while the report
    // is still being built.
    showReportDialog.value = false
    scope.launch {
        // A null result ends the job with a snackbar before any PDF work starts.
        val data = StudentReport.data(app, studentId)
        if (data == null) {
            snackbarHostState.showSnackbar("Could not build the report")
            return@launch
        }
        // The letterhead choice is passed through to DocPdf.report; the share sheet opens only for
        // a non-null URI, and otherwise an error snackbar is shown.
        val uri = DocPdf.report(context, data, letterhead)
        if (uri != null) PdfExporter.sharePdf(context, uri) else
            snackbarHostState.showSnackbar("Could not generate the PDF")
    }
}

// A human-readable "<RollNo>-<Name>.jpg" filename, stripping characters
// that are invalid in file names so the save dialog opens cleanly.
fun photoFileName(rollNo: String, studentName: String): String {
    // Empty parts are dropped before joining, so roll "12" with a blank name gives "12" with no
    // trailing dash, and both blank fall back to "student_photo".
    val raw = listOf(rollNo.trim(), studentName.trim())
        .filter { it.isNotEmpty() }
        .joinToString("-")
        .ifBlank { "student_photo" }
    // Each run of forbidden characters becomes a single underscore, so "12-A/B" becomes "12-A_B".
    // The 120-character cap applies before ".jpg" is added, so the result is at most 124
    // characters.
    val safe = raw.replace(Regex("[\\\\/:*?\"<>|\\r\\n]+"), "_").take(120)
    return "$safe.jpg"
}

// Best-effort copy of a photo (remote URL or local URI) to the user's chosen
// location. Returns true if the destination was written; false on any failure.
fun copyImage(context: Context, src: String, dest: Uri): Boolean =
    try {
        // Any source beginning with "http" (https included) is opened as a URL stream; everything
        // else is parsed as a URI and opened through the ContentResolver.
        val input = if (src.startsWith("http")) {
            java.net.URL(src).openStream()
        } else {
            context.contentResolver.openInputStream(Uri.parse(src))
        }
        // If opening the destination throws, the input that is already open is closed before
        // rethrowing, and the outer catch turns the exception into false.
        val out = try {
            context.contentResolver.openOutputStream(dest)
        } catch (e: Exception) {
            input?.close()
            throw e
        }
        // Either open call can return null; whichever stream did open is closed, and the result is
        // false.
        if (input == null || out == null) {
            input?.close()
            out?.close()
            false
        } else {
            // Nested use closes both streams even when copyTo throws, and any such exception falls
            // to the outer catch and yields false.
            input.use { inp -> out.use { o -> inp.copyTo(o) } }
            true
        }
    } catch (_: Exception) {
        false
    }

/**
 * Back arrow that pops this screen; the auto-mirrored icon flips for right-to-left layouts.
 */
@Composable
private fun backNavigationIcon(navController: NavController) {
    IconButton(onClick = { navController.popBackStack() }) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back") }
}

// Edit, and a menu with the report, the photo copy and delete; shown only with the students module.
@Composable
private fun topBarActions(
    isAdmin: Boolean,
    student: StudentEntity?,
    photoSaver: androidx.activity.compose.ManagedActivityResultLauncher<String, Uri?>,
    showReportDialog: MutableState<Boolean>,
    navController: NavController,
    studentId: Long,
    menuOpen: MutableState<Boolean>,
    vm: StudentProfileViewModel,
    showDeleteConfirm: MutableState<Boolean>
) {
    // Emits nothing when the module check fails or the student has not loaded, so the top bar has
    // no actions in either case.
    if (!isAdmin || student == null) return
    IconButton(onClick = { navController.navigate(Routes.studentEdit(studentId)) }) { Icon(Icons.Default.Edit, contentDescription = "Edit") }
    IconButton(onClick = { menuOpen.value = true }) { Icon(Icons.Default.MoreVert, contentDescription = "More") }
    DropdownMenu(expanded = menuOpen.value, onDismissRequest = { menuOpen.value = false }) {
        // Each item closes the menu first and then sets a flag owned by the screen, which shows
        // the matching dialog on the next composition.
        DropdownMenuItem(text = { Text("Download report") }, onClick = { menuOpen.value = false; showReportDialog.value = true })
        if (student.photoUri != null) {
            // Offered only when a photo URI is stored. The launcher's input is the suggested file
            // name, so roll "12" yields "12-<name>.jpg".
            DropdownMenuItem(text = { Text("Save photo as…") }, onClick = {
                menuOpen.value = false
                photoSaver.launch(photoFileName(student.rollNo, student.studentName))
            })
        }
        DropdownMenuItem(text = { Text("Delete student") }, onClick = { menuOpen.value = false; showDeleteConfirm.value = true })
    }
}

// The photo is changed on the edit form.
private fun photoClick(navController: NavController, studentId: Long) {
    navController.navigate(Routes.studentEdit(studentId))
}

/**
 * The prefilled text names the student and roll, with "-" for a blank roll, and ends with a space
 * so anything typed follows it.
 */
private fun whatsAppAction(context: Context, number: String, student: StudentEntity) {
    ContactActions.openWhatsApp(context, number, "Dear Parent, this is about ${student.studentName} (Roll ${student.rollNo.ifBlank { "-" }}). ")
}

/**
 * A null percentage means no attendance has been recorded. Otherwise one decimal is shown in the
 * device locale, so 87.46 becomes "87.5% present so far".
 */
@Composable
private fun attendanceSummary(attendancePct: Double?) {
    Column(Modifier.padding(12.dp)) {
        Text("Attendance", fontWeight = FontWeight.SemiBold)
        Text(
            attendancePct?.let { "%.1f%% present so far".format(it) } ?: "No attendance taken yet",
            style = MaterialTheme.typography.bodyMedium
        )
    }
}

// Links to this student's other records.
@OptIn(androidx.compose.foundation.layout.ExperimentalLayoutApi::class)
@Composable
private fun quickActions(navController: NavController, studentId: Long) {
    // FlowRow wraps the eight shortcut buttons onto further lines when the card is too narrow;
    // each one passes this student's id on.
    FlowRow(Modifier.padding(8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        TextButton(onClick = { NavigateToFees(navController, studentId) }) { Text("Fees") }
        TextButton(onClick = { NavigateToExams(navController, studentId) }) { Text("Exams") }
        TextButton(onClick = { navController.navigate(Routes.studentSubjects(studentId)) }) { Text("Subjects") }
        TextButton(onClick = { NavigateToAttendanceHistory(navController, studentId) }) { Text("Attendance") }
        TextButton(onClick = { NavigateToDocuments(navController, studentId) }) { Text("Documents") }
        TextButton(onClick = { NavigateToCertificate(navController, studentId) }) { Text("Certificate") }
        TextButton(onClick = { NavigateToContactLog(navController, studentId) }) { Text("Contact log") }
        TextButton(onClick = { NavigateToAchievements(navController, studentId) }) { Text("Achievements") }
    }
}

/**
 * Outside second year only the note is shown, and the early return keeps the four board rows out
 * of the card.
 */
@Composable
private fun boardExam(secondYear: Boolean, s: StudentEntity) {
    if (!secondYear) {
        Text("Filled in for second-year students.", color = MaterialTheme.colorScheme.outline)
        return
    }
    ProfileRow("Board Roll No", s.boardRollNumber)
    ProfileRow("Registration No", s.registrationNumber)
    ProfileRow("Barcode No", s.barcodeNumber)
    ProfileRow("Form Fill-up", if (s.formFillupDone) "Done" else "Not done")
}

/**
 * Body of the admin delete dialog, naming the student.
 */
@Composable
private fun deleteDialogText(s: StudentEntity) {
    Text("${s.studentName} moves to the Recycle Bin, from where an administrator can restore it.")
}

/**
 * The copy runs on Dispatchers.IO because it may open a network or content stream; the outcome
 * snackbar is then shown back on the caller's context.
 */
private suspend fun savePhoto(snackbarHostState: SnackbarHostState, context: Context, photo: String, destUri: Uri) {
    val ok = withContext(Dispatchers.IO) { copyImage(context, photo, destUri) }
    snackbarHostState.showSnackbar(if (ok) "Photo saved" else "Could not save the photo")
}
