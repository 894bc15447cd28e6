/*
 * Builds the body of the enquiries list as a LazyListScope lambda from lists, counts and filter
 * states that the caller has already computed. Header items come first: a summary card, a search
 * field, session chips when there is more than one session, then stage and special chips, and a
 * message when no row passes the filters. After them comes one clickable card per filtered row.
 * Each private helper returns a composable lambda instead of drawing, so every item captures its
 * arguments when the list is built. The chips and the search field write straight into the
 * MutableState holders shared with the caller, and the rows arrive here already filtered.
 */
package com.sollelor.juniorcollege.ui.screens.admissions

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.navigation.NavController
import com.sollelor.juniorcollege.data.local.entity.EnquiryEntity
import com.sollelor.juniorcollege.data.local.entity.EnquiryStatus
import com.sollelor.juniorcollege.ui.components.EmptyState
import com.sollelor.juniorcollege.ui.nav.Routes

/** The body of the Admissions enquiries [androidx.compose.foundation.lazy.LazyColumn]. */
fun EnquiriesAdoptedContent(
    sessions: List<String>,
    filtered: List<EnquiryRow>,
    inSession: List<EnquiryRow>,
    inProgress: Int,
    enrolled: Int,
    navController: NavController,
    queryState: MutableState<String>,
    sessionState: MutableState<String?>,
    statusState: MutableState<String?>,
    specialState: MutableState<String?>,
    dueCount: Int,
    counts: Map<String, Int>,
    notMigratedCount: Int,
    rowsState: State<List<EnquiryRow>>,
    today: String,
    isAdmin: Boolean,
    context: Context,
    viewModel: EnquiriesViewModel,
    userName: String,
): LazyListScope.() -> Unit {
    // The order of the item calls below is the on-screen order of the list.
    return {
        item(content = summaryHeader(inSession, inProgress, enrolled, navController))
        item(content = searchField(queryState))
        // The session filter only matters when more than one session exists.
        if (sessions.size > 1) item(content = sessionFilter(sessionState, sessions))
        item(
            content = statusFilter(statusState, specialState, inSession, dueCount, counts, notMigratedCount),
        )
        // This item is added next to the header items. With an empty filtered list, the items call
        // below adds nothing.
        if (filtered.isEmpty()) item(content = emptyState(rowsState))

        // The rows are keyed by enquiry id, so item state and scroll position follow an enquiry
        // when the list reorders. LazyColumn needs these keys to be unique.
        items(
            filtered,
            key = enquiryKey,
        ) { r ->
            val e = r.e
            // The follow-up date and today are compared as strings. This orders them correctly
            // only when both use the same zero-padded year-first layout. A blank follow-up date,
            // or a status that isOpen rejects, never counts as due.
            val due = isDue(today, e)
            // The raw status is normalised once per row, so the card gets the canonical stage
            // rather than the stored text.
            val stage = EnquiryStatus.normalize(e.status)
            Card(
                modifier = Modifier.fillMaxWidth().clickable(onClick = openEnquiry(navController, e)),
                content = enquiryCardContent(e, r, isAdmin, stage, due, today, context, viewModel, userName),
            )
        }
    }
}

/** Counts of the session in view, with the way to the admission pipeline. */
private fun summaryHeader(
    inSession: List<EnquiryRow>,
    inProgress: Int,
    enrolled: Int,
    navController: NavController,
): @Composable LazyItemScope.() -> Unit = {
    Card(Modifier.fillMaxWidth()) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(
                "${inSession.size} enquiries  •  $inProgress in progress  •  $enrolled enrolled",
                Modifier.weight(1f),
                fontWeight = FontWeight.SemiBold,
            )
            // Navigates by a literal route string rather than through Routes.
            TextButton(onClick = { navController.navigate("admission_pipeline") }) { Text("Pipeline") }
        }
    }
}

/**
 * The field only stores each keystroke in queryState, and the caller's filtering reads it from
 * there.
 */
private fun searchField(queryState: MutableState<String>): @Composable LazyItemScope.() -> Unit = {
    OutlinedTextField(
        value = queryState.value,
        onValueChange = { queryState.value = it },
        label = { Text("Search name, phone, address, SAMS ref or code") },
        singleLine = true,
        modifier = Modifier.fillMaxWidth(),
    )
}

private fun sessionFilter(
    sessionState: MutableState<String?>,
    sessions: List<String>,
): @Composable LazyItemScope.() -> Unit = {
    Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        // A null session means all sessions, so this chip is selected only while the state is
        // null.
        FilterChip(sessionState.value == null, { sessionState.value = null }, label = { Text("All sessions") })
        // Tapping an already selected session chip sets the same value again, so it stays
        // selected, unlike the stage chips.
        for (s in sessions) FilterChip(sessionState.value == s, { sessionState.value = s }, label = { Text(s) })
    }
}

/** One chip per stage with its count, then the follow-up-due and not-migrated chips; a second tap clears. */
private fun statusFilter(
    statusState: MutableState<String?>,
    specialState: MutableState<String?>,
    inSession: List<EnquiryRow>,
    dueCount: Int,
    counts: Map<String, Int>,
    notMigratedCount: Int,
): @Composable LazyItemScope.() -> Unit = {
    Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        // The stage and special states are independent, so a stage chip and a special chip can be
        // selected together. "All" clears both and shows as selected only when both are null.
        FilterChip(
            statusState.value == null && specialState.value == null,
            { statusState.value = null; specialState.value = null },
            label = { Text("All ${inSession.size}") },
        )
        // A second tap on the selected stage clears it, and tapping another stage replaces it. A
        // stage missing from counts shows 0.
        for (st in EnquiryStatus.ALL) FilterChip(
            statusState.value == st,
            { statusState.value = if (statusState.value == st) null else st },
            label = { Text("${EnquiryStatus.label(st)} ${counts[st] ?: 0}") },
        )
        // "due" and "notmigrated" share specialState, so choosing one deselects the other.
        FilterChip(
            specialState.value == "due",
            { specialState.value = if (specialState.value == "due") null else "due" },
            label = { Text("Follow-up due $dueCount") },
        )
        FilterChip(
            specialState.value == "notmigrated",
            { specialState.value = if (specialState.value == "notmigrated") null else "notmigrated" },
            label = { Text("Not migrated $notMigratedCount") },
        )
    }
}

/**
 * An empty rowsState means there is no data at all. Otherwise, rows exist but the filters excluded
 * every one, and the second message is shown.
 */
private fun emptyState(rowsState: State<List<EnquiryRow>>): @Composable LazyItemScope.() -> Unit = {
    EmptyState(
        if (rowsState.value.isEmpty()) "No enquiries yet. Tap New enquiry to add one."
        else "No enquiry matches these filters."
    )
}

private val enquiryKey: (EnquiryRow) -> Any = { it.e.id }

/** Open enquiry whose follow-up date has been reached. */
private fun isDue(today: String, e: EnquiryEntity): Boolean =
    EnquiryStatus.isOpen(e.status) && e.followUpDate.isNotBlank() && e.followUpDate <= today

/**
 * Each card gets its own lambda that captures that card's enquiry id.
 */
private fun openEnquiry(navController: NavController, e: EnquiryEntity): () -> Unit =
    { navController.navigate(Routes.enquiryEdit(e.id)) }

private fun enquiryCardContent(
    e: EnquiryEntity, r: EnquiryRow, isAdmin: Boolean, stage: String, due: Boolean, today: String,
    context: Context, viewModel: EnquiriesViewModel, userName: String,
): @Composable ColumnScope.() -> Unit = {
    EnquiryCardContent(e, r, isAdmin, stage, due, today, context, viewModel, userName) {
        // This is the last argument to EnquiryCardContent. A status that normalises to "ENROLLED"
        // with a blank admittedAdmissionNo gives true, and every other stage gives false.
        EnquiryStatus.normalize(it.status) == "ENROLLED" && it.admittedAdmissionNo.isBlank()
    }
}
