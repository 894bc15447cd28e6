/*
 * Draws the header item of the marks tracker list, made of an exam dropdown, an "only missing"
 * switch and a completion summary. The dropdown and the switch only write the caller's
 * MutableState holders for the exam id and the filter, so the code that owns those holders decides
 * what rows come next. The summary counts come from the fixed `all` list given at construction,
 * while `rowsState` being null only decides whether a loading spinner shows instead.
 */
package com.sollelor.juniorcollege.ui.screens.insights

import android.content.Context

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.sollelor.juniorcollege.data.local.entity.ExamEntity
import com.sollelor.juniorcollege.ui.components.LabeledDropdown
import com.sollelor.juniorcollege.util.ContactActions
import com.sollelor.juniorcollege.util.Insights

/**
 * Header item of the marks tracker list: exam picker, "only missing" switch
 * and the completion summary with an optional share action.
 */
internal class MarksTrackerItemContent(
    private val all: List<Insights.TrackerRow>,
    private val examsState: State<List<ExamEntity>>,
    private val examIdState: MutableState<Long?>,
    private val onlyIncompleteState: MutableState<Boolean>,
    private val rowsState: MutableState<List<Insights.TrackerRow>?>,
    private val examName: String,
    private val context: Context
) {
    @Composable
internal fun LazyItemScope.Content() {
            // Reading these `.value`s during composition makes the item recompose whenever the
            // exam list or the selected id changes.
            val exams = examsState.value
            val examId = examIdState.value
            // `selectedId` may be null when no exam is chosen yet, and picking an option stores
            // that option's `id` in `examIdState`.
            LabeledDropdown(
                label = "Exam", options = exams, selectedId = examId,
                optionId = { it.id }, optionLabel = { it.name },
                onSelect = { examIdState.value = it },
                modifier = Modifier.fillMaxWidth(),
            )
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The switch mirrors `onlyIncompleteState` and writes any toggle straight back to
                // it.
                Switch(
                    checked = onlyIncompleteState.value,
                    onCheckedChange = { onlyIncompleteState.value = it },
                )
                Spacer(Modifier.width(8.dp))
                Text("Only show what's still missing")
            }
            // Order matters: an empty exam list wins over loading, so the spinner shows only when
            // exams exist but rows are still null.
            if (examsState.value.isEmpty()) {
                Text("No exams yet — create one in the Exam Section.")
            } else if (rowsState.value == null) {
                CircularProgressIndicator()
            } else {
                // For rows with missing counts 0, 3 and 2, this gives "1 of 3 ... complete · 5
                // mark(s) still to enter".
                val complete = all.count { it.missing == 0 }
                val totalMissing = all.sumOf { it.missing }
                Text(
                    "$complete of ${all.size} class-subject lists complete · $totalMissing mark(s) still to enter",
                    fontWeight = FontWeight.SemiBold,
                )
                Text(
                    "Counts students who take each subject (their subject list). " +
                        "Absent counts as entered. Teachers come from the timetable.",
                    color = MaterialTheme.colorScheme.outline,
                    style = MaterialTheme.typography.bodySmall,
                )
                // The share button appears only when at least one row still lacks marks.
                if (all.any { it.missing > 0 }) {
                    // The text is built at click time, one bullet per incomplete row, such as "•
                    // 10A Maths: 3 left (T1, T2)". The teacher part is left out when a row has no
                    // teachers.
                    TextButton(onClick = {
                        ContactActions.shareText(
                            context,
                            "Marks still to enter — $examName:\n" +
                                all.filter { it.missing > 0 }.joinToString("\n") { r ->
                                    "• ${r.groupLabel} ${r.subject}: ${r.missing} left" +
                                        (if (r.teachers.isNotEmpty())
                                            " (${r.teachers.joinToString(", ")})" else "")
                                },
                        )
                    }) { Text("Share gap list") }
                }
            }
    }
}
