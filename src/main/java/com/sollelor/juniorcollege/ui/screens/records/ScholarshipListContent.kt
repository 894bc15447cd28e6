/*
 * Renders one card per student row into a lazy list, showing each student's scholarship status for
 * the session held in sessionState, then adds a trailing spacer. Tapping a card stores its row in
 * editingState. For rows whose effective status is NOT_APPLIED, a button launches a coroutine on
 * scope that saves an APPLIED record for the current session and then records that session with
 * RecentSessionsHelper.
 */
package com.sollelor.juniorcollege.ui.screens.records

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.sollelor.juniorcollege.SollelorApp
import com.sollelor.juniorcollege.data.local.entity.ScholarshipEntity
import com.sollelor.juniorcollege.data.local.entity.ScholarshipStatus
import com.sollelor.juniorcollege.util.RecordsLogic
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Implements Function1 so an instance can be passed where a LazyListScope content lambda is
 * expected.
 */
class ScholarshipListContent(
    private val shown: List<ScholarshipRow>,
    private val sessionState: MutableState<String>,
    private val editingState: MutableState<ScholarshipRow?>,
    private val context: Context,
    private val scope: CoroutineScope,
    private val app: SollelorApp,
    private val userName: String
) : Function1<LazyListScope, Unit> {
    override fun invoke(listScope: LazyListScope) {
        // Items are keyed by student id, so each student may appear only once in shown, because
        // duplicate keys make the lazy list throw.
        listScope.items(shown, key = { it.student.id }) { row ->
            val rec = row.record
            // The displayed status comes from RecordsLogic for the selected session, so it can
            // differ from rec.status, which only feeds the "last" note.
            val st = RecordsLogic.effectiveStatus(row.record, sessionState.value)
            // A null record gives blank strings, which suppress both the scheme suffix and the
            // last-session note below.
            val scheme = rec?.scheme ?: ""
            val lastSession = rec?.session ?: ""
            val lastStatus = rec?.status ?: ""
            Card(modifier = Modifier.fillMaxWidth().clickable { editingState.value = row }) {
                Column(modifier = Modifier.padding(12.dp)) {
                    Text(row.student.rollNo + "  •  " + row.student.studentName, fontWeight = FontWeight.SemiBold)
                    Text(row.classLabel, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.outline)
                    // For example, NOT_APPLIED with a stored session S and status APPLIED reads as
                    // the NOT_APPLIED label, then "(last: S" and the APPLIED label.
                    val statusText = ScholarshipStatus.label(st) + (if (st != "NOT_APPLIED" && scheme.isNotBlank()) " — $scheme" else "") + (if (st == "NOT_APPLIED" && lastSession.isNotBlank()) "  (last: $lastSession ${ScholarshipStatus.label(lastStatus)})" else "")
                    val color = when (st) { "SANCTIONED" -> MaterialTheme.colorScheme.primary; "REJECTED", "NOT_APPLIED" -> MaterialTheme.colorScheme.error; else -> MaterialTheme.colorScheme.onSurface }
                    Text(statusText, style = MaterialTheme.typography.bodySmall, color = color)
                    if (st == "NOT_APPLIED") {
                        TextButton(onClick = {
                            scope.launch {
                                app.scholarshipRepository.save(
                                    ScholarshipEntity(row.student.id, sessionState.value, status = ScholarshipStatus.APPLIED)
                                )
                                RecentSessionsHelper.recordSession(context, "SCHOLARSHIP", sessionState.value)
                            }
                        }) { Text("Add to scholarship") }
                    }
                }
            }
        }
        // This extra item is added even when shown is empty.
        listScope.item { Spacer(Modifier.height(80.dp)) }
    }
}
