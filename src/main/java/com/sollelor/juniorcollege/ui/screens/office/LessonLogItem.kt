/*
 * Renders the header item of a lazy lesson-log list. Two filter chips switch between a by-day view
 * and a coverage view. In the by-day view, previous/next buttons around a date field step through
 * dates, followed by a count of the day's periods that have a logged topic. Each chip and button
 * handler gets the MutableState it acts on, so clicks flow back through coverageMode and date, and
 * recomposition re-reads them along with logs.
 */
package com.sollelor.juniorcollege.ui.screens.office

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.sollelor.juniorcollege.data.local.entity.LessonLogEntity
import com.sollelor.juniorcollege.data.local.entity.TimetableEntryEntity
import com.sollelor.juniorcollege.ui.components.DateField

/**
 * Holds the day's timetable entries and weekday number from the caller; coverageMode and date are
 * shared with the handlers, while logs is only read here.
 */
internal class LessonLogItem(
    private val todays: List<TimetableEntryEntity>,
    private val day: Int,
    private val coverageMode: MutableState<Boolean>,
    private val date: MutableState<String>,
    private val logs: State<List<LessonLogEntity>>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(
        itemScope: LazyItemScope
    ): Unit {
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
            // Both chips reflect one Boolean: this one is selected when coverageMode is false, the
            // next when it is true.
            FilterChip(
                selected = !coverageMode.value,
                onClick = remember { LessonLogCoverageOff(coverageMode) },
                label = { Text("By day") }
            )
            FilterChip(
                selected = coverageMode.value,
                onClick = remember { LessonLogCoverageOn(coverageMode) },
                label = { Text("Coverage") }
            )
        }
        // Date navigation and the summary appear only in by-day mode; coverage mode shows just the
        // chips.
        if (!coverageMode.value) {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                TextButton(
                    onClick = remember { LessonLogPreviousDay(date) },
                    content = { Text("\u25C0") }
                )
                DateField(
                    "Day",
                    date.value,
                    remember { LessonLogDateSelected(date) },
                    Modifier.Companion.weight(1f)
                )
                TextButton(
                    onClick = remember { LessonLogNextDay(date) },
                    content = { Text("\u25B6") }
                )
            }
            // Periods of the selected day whose log has a non-blank topic
            val done: Int = todays.count {
                // A period counts as logged only if a log exists for this date and entry and its
                // topic is non-blank; a missing log, null topic or whitespace-only topic all fail
                // the == true test.
                lessonLogOf(
                    logs.value,
                    date.value,
                    it
                )?.topic?.isNotBlank() == true
            }
            // Day values 0 and 7 both give the Sunday message; otherwise four periods with two
            // topics filled give "2 of 4".
            val summary: String = if (day != 0 && day != 7) "$done of ${todays.size} period(s) logged — tap a period to note what was taught." else "No timetable on Sundays."
            Text(text = summary, color = MaterialTheme.colorScheme.outline, style = MaterialTheme.typography.bodySmall)
        }
    }
}
