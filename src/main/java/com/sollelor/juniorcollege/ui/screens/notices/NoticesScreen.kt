/*
 * Lists notices as cards and opens a dialog form to add or edit one. The screen builds a
 * NoticeBoardViewModel from the application's notice and master repositories and collects its
 * rows. It keeps two states: the row being edited, which is null for a new notice, and whether the
 * form is open. Both states go to the floating button, to each row's content and to the form. The
 * form copies the chosen notice into its own fields when it opens and passes them to the view
 * model's save on Save.
 */
package com.sollelor.juniorcollege.ui.screens.notices

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavController
import com.sollelor.juniorcollege.SollelorApp
import com.sollelor.juniorcollege.ui.LocalIsAdmin
import com.sollelor.juniorcollege.ui.components.AppScaffold
import com.sollelor.juniorcollege.ui.components.DateField
import com.sollelor.juniorcollege.ui.components.EmptyState
import com.sollelor.juniorcollege.ui.components.LabeledDropdown
import java.time.LocalDate

/** Notice board: every notice with its target class; new, edit and delete. */
@Composable
fun NoticesScreen(navController: NavController, userName: String, onLogout: () -> Unit) {
    val app = LocalContext.current.applicationContext as SollelorApp
    // The factory runs only when no NoticeBoardViewModel exists yet for this owner; later
    // recompositions get the same instance back.
    val vm: NoticeBoardViewModel = viewModel(factory = viewModelFactory {
        initializer { NoticeBoardViewModel(app.noticeRepository, app.masterRepository) }
    })
    val rows by vm.rows.collectAsState()
    val isAdmin = LocalIsAdmin.current
    // Null means the form opens empty as a new notice; a non-null row makes the form an edit of
    // that notice.
    val editing = remember { mutableStateOf<NoticeRow?>(null) }
    val showForm = remember { mutableStateOf(false) }

    // The floating button clears editing before it opens the form, so a notice edited earlier does
    // not fill in a new one.
    AppScaffold(navController, "Notice Board", "notices", userName, onLogout,
        floatingActionButton = {
            ExtendedFloatingActionButton(
                onClick = { editing.value = null; showForm.value = true },
                icon = { Icon(Icons.Default.Add, null) }, text = { Text("New notice") },
            )
        },
    ) { padding ->
        if (rows.isEmpty()) {
            // When there are no rows, only the hint is shown and the list is not composed.
            Column(Modifier.padding(padding)) { EmptyState("No notices yet — tap \"New notice\".") }
        } else {
            // The 88 dp bottom padding leaves room below the last card for the floating button.
            LazyColumn(
                Modifier.padding(padding).fillMaxSize(), contentPadding = PaddingValues(16.dp, 16.dp, 16.dp, 88.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // Items are keyed by notice id, so each card keeps its item state when notices are
                // added or removed above it.
                items(rows, key = { it.notice.id }) { row ->
                    Card(Modifier.fillMaxWidth()) { NoticeRowContent(row, isAdmin, editing, showForm, vm) }
                }
            }
        }
    }

    // The form is composed only while it is open, so its remembered fields are dropped on close
    // and rebuilt on the next opening.
    if (showForm.value) {
        // onDone runs on Save, on Cancel and on outside dismissal alike; it closes the form and
        // clears the edited row.
        NoticeForm(vm, editing.value, userName, onDone = { showForm.value = false; editing.value = null })
    }
}

/** New or edited notice: title, date, text and the class it is for (none = all classes). */
@Composable
private fun NoticeForm(vm: NoticeBoardViewModel, editing: NoticeRow?, userName: String, onDone: () -> Unit) {
    val classes by vm.classes.collectAsState()
    val n = editing?.notice
    // These remember calls take no keys: they read the notice only when the dialog enters
    // composition, and the caller makes that happen once per opening.
    var title by remember { mutableStateOf(n?.title.orEmpty()) }
    var body by remember { mutableStateOf(n?.body.orEmpty()) }
    // A new notice defaults to today as yyyy-MM-dd text.
    var date by remember { mutableStateOf(n?.noticeDate ?: LocalDate.now().toString()) }
    // A null target means all classes.
    var classId by remember { mutableStateOf(n?.targetClassId) }
    // Save is enabled once the title has non-blank text; the body may stay empty. Save passes the
    // original notice (null when new), the edited fields and the user's name to save, then closes
    // the dialog as soon as save returns.
    AlertDialog(
        onDismissRequest = onDone,
        confirmButton = {
            TextButton(enabled = title.isNotBlank(), onClick = {
                vm.save(n, title, body, date, classId, userName)
                onDone()
            }) { Text("Save") }
        },
        dismissButton = { TextButton(onClick = onDone) { Text("Cancel") } },
        title = { Text(if (n == null) "New notice" else "Edit notice") },
        text = {
            Column(Modifier.verticalScroll(rememberScrollState())) {
                OutlinedTextField(title, { title = it }, label = { Text("Title") }, singleLine = true, modifier = Modifier.fillMaxWidth())
                DateField("Date", date, { date = it }, Modifier.fillMaxWidth())
                // The options start with a null id labelled All classes, followed by each class as
                // an id and name. The selection is matched on the pair's first element, so a null
                // classId shows All classes, and choosing an option writes its id back.
                LabeledDropdown("For class", listOf<Pair<Long?, String>>(null to "All classes") + classes.map { it.id to it.name },
                    classId, { it.first }, { it.second }, { classId = it }, Modifier.fillMaxWidth())
                OutlinedTextField(body, { body = it }, label = { Text("Notice") }, minLines = 4, modifier = Modifier.fillMaxWidth())
            }
        },
    )
}
