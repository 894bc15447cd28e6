package com.sollelor.juniorcollege.ui.screens.admissions

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.navigation.NavController
import com.sollelor.juniorcollege.data.local.entity.EnquiryStatus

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
    // Items are emitted in a fixed order: header, search, optional session filter, status filter,
    // optional empty state, then one card per filtered row.
    return {
        item(content = summaryHeader(inSession, inProgress, enrolled, navController))
        item(content = searchField(queryState))
        // The session filter only matters when more than one session exists.
        if (sessions.size > 1) item(content = sessionFilter(sessionState, sessions))
        item(
            content = statusFilter(statusState, specialState, inSession, dueCount, counts, notMigratedCount),
        )
        // Added only when no row passes the filters.
        if (filtered.isEmpty()) item(content = emptyState(rowsState))

        // Keys from enquiryKey must be unique across filtered; Compose rejects duplicate keys, and
        // stable keys keep each card's state with its row.
        items(
            filtered,
            key = enquiryKey,
        ) { r ->
            val e = r.e
            // Every card checks dueness against the same passed-in today.
            val due = isDue(today, e)
            val stage = EnquiryStatus.normalize(e.status)
            Card(
                modifier = Modifier.fillMaxWidth().clickable(onClick = openEnquiry(navController, e)),
                content = enquiryCardContent(e, r, isAdmin, stage, due, today, context, viewModel, userName),
            )
        }
    }
}
