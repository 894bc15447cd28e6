/*
 * Builds the admission enquiry list screen: it obtains an EnquiriesViewModel wired to the
 * application's repositories, collects its rows and settings as state, and keeps the search,
 * status, special and session filters in saveable state. On every recomposition it derives the
 * session list, per-status counts and the filtered rows from those inputs. It then passes the
 * results and the raw state holders to EnquiriesAdoptedContent, whose result is applied to the
 * LazyColumn scope. A floating button labelled New enquiry navigates to the edit route with id 0,
 * and two small helpers build a display code and show a toast.
 */
package com.sollelor.juniorcollege.ui.screens.admissions

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavController
import com.sollelor.juniorcollege.SollelorApp
import com.sollelor.juniorcollege.data.local.entity.EnquiryEntity
import com.sollelor.juniorcollege.data.local.entity.EnquiryStatus
import com.sollelor.juniorcollege.data.repository.AdmissionSettingsRepository
import com.sollelor.juniorcollege.data.repository.EnquiryRepository
import com.sollelor.juniorcollege.ui.LocalIsAdmin
import com.sollelor.juniorcollege.ui.components.AppScaffold
import com.sollelor.juniorcollege.ui.nav.Routes

@Composable
fun EnquiriesScreen(
    navController: NavController,
    userName: String,
    onLogout: () -> Unit,
) {
    val ctx = LocalContext.current
    // This cast throws if the application class is not SollelorApp.
    val app = ctx.applicationContext as SollelorApp
    // The factory is used only when the owner has no EnquiriesViewModel yet, so the repositories
    // are wired once and the same instance survives recomposition and configuration change.
    val vm: EnquiriesViewModel = viewModel(
        factory = viewModelFactory {
            initializer {
                EnquiriesViewModel(
                    app.enquiryRepository,
                    app.masterRepository,
                    app.admissionSettingsRepository,
                )
            }
        },
    )
    // The State object is kept alongside the delegated value because the object itself is handed
    // to the list content.
    val rowsState = vm.rows.collectAsState()
    val rows by rowsState
    val settings by vm.settings.collectAsState()

    // rememberSaveable keeps each filter across configuration change and process restore; the
    // initial values come from the named initializers, and the State holders are passed on so the
    // content can write the filters back.
    val queryState = rememberSaveable(init = QueryStateInitializer)
    var search by queryState
    // Filter: null = all, or a status
    val statusState = rememberSaveable(init = StatusStateInitializer)
    var statusFilter by statusState
    val specialState = rememberSaveable(init = SpecialStateInitializer) // "due" | "notmigrated"
    var specialFilter by specialState
    val sessionState = rememberSaveable(init = SessionStateInitializer)
    var sessionFilter by sessionState
    // Read again on every recomposition, so due status follows the current day.
    val today = EnquiryRepository.today()
    val isAdmin = LocalIsAdmin.current

    // Blank enquiry sessions fall back to this value, so they group and filter with the current
    // session.
    val curSession = settings["session"] ?: AdmissionSettingsRepository.defaultSession()

    // Effective session of an enquiry falls back to the current session
    fun sessionOf(e: EnquiryEntity): String =
        if (e.session.isBlank()) curSession else e.session

    // Open enquiry whose follow-up date has been reached
    fun isDue(e: EnquiryEntity): Boolean =
        EnquiryStatus.isOpen(e.status) && e.followUpDate.isNotBlank() && e.followUpDate <= today

    // Enrolled enquiry without an admission number yet
    fun notMigrated(e: EnquiryEntity): Boolean =
        EnquiryStatus.normalize(e.status) == "ENROLLED" && e.admittedAdmissionNo.isBlank()

    // Sessions available, newest first
    val sessions = rows.map { sessionOf(it.e) }.distinct().sortedDescending()
    // Rows in the chosen session (for counts/filters)
    val inSession = rows.filter { sessionFilter == null || sessionOf(it.e) == sessionFilter }
    // Keys are normalized statuses, matching the normalized comparison in the status filter; for
    // example two rows whose statuses normalize to ENROLLED give counts["ENROLLED"] = 2.
    val counts = inSession.groupingBy { EnquiryStatus.normalize(it.e.status) }.eachCount()
    val active = inSession.count { EnquiryStatus.isOpen(it.e.status) }
    // A session with no enrolled rows has no key, so this yields 0.
    val enrolled = counts["ENROLLED"] ?: 0
    // isDue compares followUpDate and today as strings, so the count is right only when both use
    // one fixed-width format ordered from the largest unit down.
    val dueCount = inSession.count { isDue(it.e) }
    val notMigratedCount = inSession.count { notMigrated(it.e) }

    // Starts from inSession, so the session filter always applies and the status, special and
    // search filters are combined with AND.
    val filtered = inSession.filter { r ->
        val e = r.e
        val statusOk = statusFilter == null ||
            EnquiryStatus.normalize(e.status) == statusFilter
        // Null or any unrecognized value lets every row through.
        val specialOk = when (specialFilter) {
            "due" -> isDue(e)
            "notmigrated" -> notMigrated(e)
            else -> true
        }
        // Trimmed per row, so a search of only spaces matches everything.
        val text = search.trim()
        // Search matches name / phone / address / SAMS ref / generated code
        val searchOk = text.isEmpty() || listOf(
            e.studentName, e.fatherName, e.mobile, e.mobile2, e.address,
            e.samsRef, enquiryCode(e),
        ).any { it.contains(text, ignoreCase = true) }
        statusOk && specialOk && searchOk
    }

    AppScaffold(
        navController = navController,
        title = "Admission Enquiry",
        currentRoute = "enquiries",
        userName = userName,
        onLogout = onLogout,
        floatingActionButton = {
            ExtendedFloatingActionButton(
                onClick = { navController.navigate(Routes.enquiryEdit(0)) },
                icon = { Icon(Icons.Default.Add, contentDescription = null) },
                text = { Text("New enquiry") },
            )
        },
    ) { padding ->
        LazyColumn(
            modifier = Modifier
                .padding(padding)
                .fillMaxSize(),
            contentPadding = PaddingValues(start = 16.dp, top = 12.dp, end = 16.dp, bottom = 96.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // EnquiriesAdoptedContent returns a function that is invoked at once with the
            // LazyListScope receiver to emit the list items.
            EnquiriesAdoptedContent(
                sessions = sessions,
                filtered = filtered,
                inSession = inSession,
                inProgress = active,
                enrolled = enrolled,
                navController = navController,
                queryState = queryState,
                sessionState = sessionState,
                statusState = statusState,
                specialState = specialState,
                dueCount = dueCount,
                counts = counts,
                notMigratedCount = notMigratedCount,
                rowsState = rowsState,
                today = today,
                isAdmin = isAdmin,
                context = ctx,
                viewModel = vm,
                userName = userName,
            )(this)
        }
    }
}

/**
 * Strips dashes from the uid, keeps the first six characters and upper-cases them; for example uid
 * "ab-cd-ef-12" gives "ENQ-ABCDEF". The search above also matches against this code.
 */
fun enquiryCode(e: EnquiryEntity): String =
    "ENQ-" + e.uid.replace("-", "").take(6).uppercase()

/**
 * Shows msg as a short Android toast in the given context.
 */
fun toast(ctx: Context, msg: String) =
    Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show()
