/*
 * Renders the header of the certificate register list and turns taps into writes on state the
 * caller owns. The filter chips set typeFilter, the search field sets query, and both Retry and
 * Reload flip reload. This composable only reads entries, all, types and shown, so any fetching or
 * filtering in response to those writes happens in the caller. Export builds a one-sheet workbook
 * from shown with SimpleXlsx and passes the resulting uri to ExamAttendanceSheet.share.
 */
package com.sollelor.juniorcollege.ui.screens.docs

import android.content.Context
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.sollelor.juniorcollege.data.repository.SyncRepository
import com.sollelor.juniorcollege.ui.components.EmptyState
import com.sollelor.juniorcollege.util.ExamAttendanceSheet
import com.sollelor.juniorcollege.util.SimpleXlsx

/**
 * Header item of the certificate register list: explanation text, error and loading
 * states, type filter chips, search field and the reload / export buttons.
 *
 * State that the enclosing composable owns and that is read here is passed in.
 */
@Composable
fun LazyItemScope.CertificateRegisterItemContent(
    all: List<SyncRepository.RegisterEntry>,
    error: MutableState<String?>,
    reload: MutableState<Boolean>,
    entries: MutableState<List<SyncRepository.RegisterEntry>?>,
    types: List<String>,
    typeFilter: MutableState<String?>,
    query: MutableState<String>,
    context: Context,
    shown: List<SyncRepository.RegisterEntry>,
) {
    Text(
        "Every certificate made from a student's profile (Certificate) gets the " +
            "next number here, e.g. VIJC/2026/0001. A wrong one can be " +
            "cancelled; it keeps its number.",
        color = MaterialTheme.colorScheme.outline,
        style = MaterialTheme.typography.bodySmall,
    )
    // The error text and its Retry button appear only while error holds a message.
    error.value?.let { m ->
        Spacer(Modifier.height(8.dp))
        Text(m, color = MaterialTheme.colorScheme.error)
        // Retry flips the boolean instead of setting it to true, so every tap changes reload's
        // value even if an earlier tap already left it true.
        TextButton(onClick = { reload.value = !reload.value }) { RetryLabel() }
    }
    // The spinner shows only while entries is still null and no error is set, so it disappears
    // once either one arrives.
    if (entries.value == null && error.value == null) {
        Spacer(Modifier.height(8.dp))
        CircularProgressIndicator()
    }

    // Chips, search and buttons appear only when all has entries. When all is empty, the empty
    // state appears only once entries is non-null, so neither shows during loading or after an
    // error.
    if (all.isNotEmpty()) {
        Row(
            Modifier.horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // The All chip is selected whenever typeFilter is null, and tapping it clears the type
            // filter.
            FilterChip(
                selected = typeFilter.value == null,
                onClick = { typeFilter.value = null },
                label = { AllTypesLabel(all) },
            )
            // Each entry in types gets one chip. Tapping a chip that is already selected writes
            // the same value again, so it does not toggle off.
            types.forEach { t ->
                FilterChip(
                    selected = typeFilter.value == t,
                    onClick = { typeFilter.value = t },
                    label = { TypeLabel(t, all) },
                )
            }
        }
        OutlinedTextField(
            value = query.value,
            onValueChange = { query.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = { SearchPlaceholder() },
            singleLine = true,
        )
        Row(verticalAlignment = Alignment.Top) {
            TextButton(onClick = { reload.value = !reload.value }) { ReloadLabel() }
            // Export writes the shown list passed in, not all.
            TextButton(onClick = { context.openShown(shown) }) { ExportLabel() }
        }
    } else if (entries.value != null) {
        Spacer(Modifier.height(8.dp))
        EmptyState(message = "No certificates issued yet.")
    }
}

@Composable private fun RetryLabel() { Text("Retry") }

@Composable private fun ReloadLabel() { Text("Reload") }

@Composable private fun ExportLabel() { Text("Export") }

@Composable private fun SearchPlaceholder() { Text("Search number, name, admission no, purpose") }

@Composable private fun AllTypesLabel(all: List<SyncRepository.RegisterEntry>) { Text("All (${all.size})") }

@Composable private fun TypeLabel(type: String, all: List<SyncRepository.RegisterEntry>) {
    // Counts come from all, not shown, so a type with three entries reads "type (3)" whatever the
    // search query is.
    Text("$type (${all.count { it.certType == type }})")
}

/** The listed entries as an Excel sheet, handed to the share sheet. */
private fun Context.openShown(shown: List<SyncRepository.RegisterEntry>) {
    // The five headers, the five fields mapped per entry and the five column widths match by
    // position. Adding or moving a column means changing all three lists together.
    val sheet = SimpleXlsx.table(
        "Register", "Certificate Register", "${shown.size} certificate(s)",
        listOf("Number", "Type", "Student", "Admission No", "Purpose"),
        shown.map { listOf(it.certNo, it.certType, it.studentName, it.admissionNo, it.purpose) },
        listOf(18.0, 16.0, 28.0, 14.0, 30.0),
    )
    val uri = SimpleXlsx.writeShareable(this, listOf(sheet), "certificate_register")
    // The MIME string is the standard type for .xlsx workbooks, so receiving apps can recognise
    // the file as a spreadsheet.
    ExamAttendanceSheet.share(this, uri, "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "Certificate Register")
}
