/*
 * Shows the staff notices list with a search filter and runs three dialogs: the editor, the delete
 * confirmation and the send-to picker. Each dialog is opened by putting a notice into its own
 * remembered holder and closed by setting that holder back to null. StaffNoticesLazyContent builds
 * the list from these holders, the coroutine scope, the busy flag and the college name. exportPdf
 * builds a notice PDF on the IO dispatcher and shares it, setting the busy flag around the work.
 * whatsAppText gives the message text that the send dialog hands to every target.
 * StaffCommsSection and StaffCommsHeader are panel pieces that fill an unset shape and unset
 * colours from the theme.
 */
package com.sollelor.juniorcollege.ui.screens.office

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.takeOrElse
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.sollelor.juniorcollege.SollelorApp
import com.sollelor.juniorcollege.data.local.entity.StaffNoticeEntity
import com.sollelor.juniorcollege.ui.LocalIsAdmin
import com.sollelor.juniorcollege.ui.components.AppScaffold
import com.sollelor.juniorcollege.ui.components.DateField
import com.sollelor.juniorcollege.util.ContactActions
import com.sollelor.juniorcollege.util.DocPdf
import com.sollelor.juniorcollege.util.FlexibleDate
import com.sollelor.juniorcollege.util.PdfExporter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Staff notices (circulars): search, PDF with the college letterhead or for a printed letter pad,
 * WhatsApp text, send to one teacher or to all staff; admins write, edit and delete them.
 */
@Composable
fun StaffNoticesScreen(navController: NavController, userName: String, onLogout: () -> Unit) {
    val context = LocalContext.current
    val app = context.applicationContext as SollelorApp
    val scope = rememberCoroutineScope()
    val isAdmin = LocalIsAdmin.current
    // Kept as a State object rather than unwrapped with by, because the same holder is passed on
    // to the list content and is also read here through value.
    val notices = app.officeRepository.observeStaffNotices().collectAsState(emptyList())
    // The mapped flow is wrapped in remember so each recomposition keeps the same flow instance; a
    // new instance would make collectAsState collect again from the start. The value stays ""
    // until the first emission, and it is also "" when the college details are null.
    val college = remember { app.masterRepository.collegeDetails().map { it?.name.orEmpty() } }.collectAsState("")
    val staff by app.staffRepository.observeAll().collectAsState(emptyList())
    val query = remember { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }
    val sendingTo = remember { mutableStateOf<StaffNoticeEntity?>(null) }
    val editing = remember { mutableStateOf<StaffNoticeEntity?>(null) }
    val deleting = remember { mutableStateOf<StaffNoticeEntity?>(null) }
    // The query is trimmed once, so a search made only of spaces shows every notice.
    val q = query.value.trim()
    // A notice is kept if the trimmed query occurs, ignoring case, in its reference, subject, body
    // or audience. For example " circular " becomes "circular" and matches the subject "Exam
    // Circular".
    val shown = notices.value.filter { n ->
        q.isEmpty() || listOf(n.refNo, n.subject, n.body, n.audience).any { it.contains(q, ignoreCase = true) }
    }

    AppScaffold(navController, "Staff Notices", "staff_notices", userName, onLogout,
        floatingActionButton = {
            if (isAdmin) {
                // Only admins get this button. It opens the editor on a new entity dated today,
                // with a blank subject and body and the current user as createdBy.
                ExtendedFloatingActionButton(
                    onClick = { editing.value = StaffNoticeEntity(date = todayIso(), subject = "", body = "", createdBy = userName) },
                    icon = { Icon(Icons.Default.Add, null) }, text = { Text("New notice") },
                )
            }
        },
    ) { padding ->
        LazyColumn(
            Modifier.padding(padding).fillMaxSize(), contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            content = StaffNoticesLazyContent(shown, query, isAdmin, notices, scope, busy, context, college, sendingTo, editing, deleting),
        )
    }

    // The editor shows while editing holds a notice. Save starts the repository write in a
    // coroutine and clears editing at once, so the dialog closes before the write and its toast
    // finish.
    editing.value?.let { n -> StaffNoticeEditor(n, onDismiss = { editing.value = null }) { saved ->
        scope.launch { app.officeRepository.saveStaffNotice(saved); toast(context, "Notice saved") }
        editing.value = null
    } }

    // Confirming starts the delete and closes the dialog straight away. The dialog text shows "No
    // reference" when refNo is blank.
    deleting.value?.let { n ->
        AlertDialog(
            onDismissRequest = { deleting.value = null },
            confirmButton = {
                TextButton(onClick = {
                    scope.launch { app.officeRepository.deleteStaffNotice(n); toast(context, "Notice deleted") }
                    deleting.value = null
                }) { Text("Delete", color = MaterialTheme.colorScheme.error) }
            },
            dismissButton = { TextButton(onClick = { deleting.value = null }) { Text("Cancel") } },
            title = { Text("Delete this notice?") },
            text = { Text("${n.refNo.ifBlank { "No reference" }} — \"${n.subject}\"") },
        )
    }

    // The message text is built on every recomposition from the notice and the current college
    // name, so all targets in the list get the same text.
    sendingTo.value?.let { n ->
        val text = whatsAppText(n, college.value)
        AlertDialog(
            onDismissRequest = { sendingTo.value = null },
            confirmButton = { TextButton(onClick = { sendingTo.value = null }) { Text("Close") } },
            title = { Text("Send to…") },
            text = {
                Column(Modifier.verticalScroll(rememberScrollState())) {
                    // This row posts to the shared staff messages through the sync repository,
                    // with the notice subject as the title and the WhatsApp text as the body.
                    Text("All staff (Staff Messages)", fontWeight = FontWeight.SemiBold,
                        modifier = Modifier.fillMaxWidth().clickable {
                            scope.launch { app.syncRepository.postStaffMessage(n.subject, text, userName); toast(context, "Sent to all staff") }
                            sendingTo.value = null
                        }.padding(vertical = 10.dp))
                    // Only staff who are active, not deleted and have a non-blank phone are
                    // listed. openWhatsApp returning false gives a toast, and the dialog closes
                    // either way.
                    staff.filter { it.isActive && !it.isDeleted && it.phone.isNotBlank() }.forEach { s ->
                        Text("${s.name} · ${s.phone}", modifier = Modifier.fillMaxWidth().clickable {
                            if (!ContactActions.openWhatsApp(context, s.phone, text)) toast(context, "WhatsApp could not be opened")
                            sendingTo.value = null
                        }.padding(vertical = 10.dp))
                    }
                }
            },
        )
    }
}

/** Writes or edits a staff notice; [onSave] gets the notice with the typed fields. */
@Composable
private fun StaffNoticeEditor(start: StaffNoticeEntity, onDismiss: () -> Unit, onSave: (StaffNoticeEntity) -> Unit) {
    // Each field is seeded once from start when the dialog enters composition. If start changes
    // while the dialog stays shown, these values are not reset.
    var refNo by remember { mutableStateOf(start.refNo) }
    var date by remember { mutableStateOf(start.date) }
    var audience by remember { mutableStateOf(start.audience) }
    var subject by remember { mutableStateOf(start.subject) }
    var body by remember { mutableStateOf(start.body) }
    var signerName by remember { mutableStateOf(start.signerName) }
    var signerTitle by remember { mutableStateOf(start.signerTitle) }
    // Save is enabled only while the subject and the body both have non-blank text. copy keeps
    // start's id and every other field, so an edit writes back to the same record. Text fields are
    // trimmed, but the date is passed on unchanged.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(enabled = subject.isNotBlank() && body.isNotBlank(), onClick = {
                onSave(start.copy(refNo = refNo.trim(), date = date, audience = audience.trim(), subject = subject.trim(),
                    body = body.trim(), signerName = signerName.trim(), signerTitle = signerTitle.trim()))
            }) { Text("Save") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
        title = { Text(if (start.id == 0L) "New notice" else "Edit notice") },
        text = {
            Column(Modifier.verticalScroll(rememberScrollState())) {
                OutlinedTextField(refNo, { refNo = it }, label = { Text("Reference no.") }, singleLine = true, modifier = Modifier.fillMaxWidth())
                DateField("Date", date, { date = it }, Modifier.fillMaxWidth(), false)
                OutlinedTextField(audience, { audience = it }, label = { Text("To") }, singleLine = true, modifier = Modifier.fillMaxWidth())
                OutlinedTextField(subject, { subject = it }, label = { Text("Subject") }, modifier = Modifier.fillMaxWidth())
                OutlinedTextField(body, { body = it }, label = { Text("Notice") }, minLines = 5, modifier = Modifier.fillMaxWidth())
                OutlinedTextField(signerName, { signerName = it }, label = { Text("Signed by") }, singleLine = true, modifier = Modifier.fillMaxWidth())
                OutlinedTextField(signerTitle, { signerTitle = it }, label = { Text("Designation") }, singleLine = true, modifier = Modifier.fillMaxWidth())
            }
        },
    )
}

/** Builds the notice PDF ([letterPad]: top left blank for a printed letterhead) and opens it. */
internal fun exportPdf(
    scope: CoroutineScope, busy: MutableState<Boolean>, context: Context, college: State<String>,
    n: StaffNoticeEntity, letterPad: Boolean,
) {
    // The address comes from the first emission of the college details at the time of export. The
    // name comes from the college State passed in, and the phone and email are always sent empty.
    val app = context.applicationContext as SollelorApp
    scope.launch {
        busy.value = true
        val address = app.masterRepository.collegeDetails().first()?.address.orEmpty()
        // The PDF is written on the IO dispatcher. The busy flag is cleared before sharing, and a
        // null uri leads to the "Could not build the PDF" toast.
        val uri = withContext(Dispatchers.IO) {
            DocPdf.staffNotice(context, DocPdf.StaffNoticePrint(
                collegeName = college.value, collegeAddress = address, collegePhone = "", collegeEmail = "",
                refNo = n.refNo, date = n.date, audience = n.audience, subject = n.subject, body = n.body,
                signerName = n.signerName, signerTitle = n.signerTitle,
            ), letterPad)
        }
        busy.value = false
        if (uri != null) PdfExporter.sharePdf(context, uri) else toast(context, "Could not build the PDF")
    }
}

/** The notice as plain WhatsApp text (*bold* marks only). */
internal fun whatsAppText(n: StaffNoticeEntity, college: String): String = buildString {
    // The college line is added only when a name is set, and it is bolded and upper-cased, so "
    // Govt Junior College " becomes "*GOVT JUNIOR COLLEGE*".
    if (college.isNotBlank()) appendLine("*${college.trim().uppercase()}*")
    appendLine("*NOTICE*")
    // A blank reference prints as "—", and the date goes through FlexibleDate.toDisplay.
    appendLine("Ref: ${n.refNo.ifBlank { "—" }}   Date: ${FlexibleDate.toDisplay(n.date)}")
    if (n.audience.isNotBlank()) appendLine("To: ${n.audience.trim()}")
    appendLine("*Subject: ${n.subject.trim()}*")
    appendLine()
    appendLine(n.body.trim())
    appendLine()
    if (n.signerName.isNotBlank()) appendLine(n.signerName.trim())
    // append, not appendLine, leaves no trailing newline. A blank designation falls back to
    // "Principal", so a notice with no signer details still ends with "Principal".
    append(n.signerTitle.trim().ifBlank { "Principal" })
}

/** A tinted panel of the staff pages; [shape] null and unspecified colours take the theme's. */
@Composable
internal fun StaffCommsSection(
    modifier: Modifier = Modifier, shape: Shape? = null, tonalElevation: Dp = 0.dp,
    color: Color = Color.Unspecified, contentColor: Color = Color.Unspecified, content: @Composable () -> Unit,
) {
    // A null shape takes the theme's medium shape. Color.Unspecified passes through takeOrElse to
    // surfaceVariant for the background and onSurfaceVariant for the content, and the content is
    // always padded by 12dp.
    Surface(
        modifier.fillMaxWidth(), shape = shape ?: MaterialTheme.shapes.medium,
        color = color.takeOrElse { MaterialTheme.colorScheme.surfaceVariant },
        contentColor = contentColor.takeOrElse { MaterialTheme.colorScheme.onSurfaceVariant },
        tonalElevation = tonalElevation,
    ) { Box(Modifier.padding(12.dp)) { content() } }
}

/** Icon and title line at the top of a [StaffCommsSection]. */
@Composable
internal fun StaffCommsHeader(icon: ImageVector, title: String) {
    // The icon takes the primary colour and is set 8dp from a semibold titleMedium title.
    Row(verticalAlignment = Alignment.CenterVertically) {
        Icon(icon, null, tint = MaterialTheme.colorScheme.primary)
        Spacer(Modifier.width(8.dp))
        Text(title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
    }
}
