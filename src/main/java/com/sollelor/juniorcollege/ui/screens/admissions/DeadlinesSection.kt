/*
 * Shows one row for each of phases 1 to 3, with the deadline saved in the settings map and the day
 * count from AdmissionPipeline, then a button that only raises the caller's showDeadlines flag.
 */
package com.sollelor.juniorcollege.ui.screens.admissions

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import com.sollelor.juniorcollege.data.local.entity.AdmissionKeys
import com.sollelor.juniorcollege.util.AdmissionPipeline
import com.sollelor.juniorcollege.util.FlexibleDate

/** The three phase deadlines and how many days are left for each. */
@Composable
internal fun ColumnScope.DeadlinesSection(
    today: String,
    settings: State<Map<String, String>>,
    showDeadlines: MutableState<Boolean>,
) {
    (1..3).forEach { ph ->
        val date = settings.value[AdmissionKeys.deadline(ph)].orEmpty()
        val left = AdmissionPipeline.daysToDeadline(settings.value, ph, today)
        Row {
            Text("Phase $ph", Modifier.weight(1f))
            // Order matters here: a blank date shows "not set" even if a count came back, and a
            // date with no count is shown bare. For example, left = -2 gives "(passed)" and left =
            // 5 gives "(5 days left)".
            val status = when {
                date.isBlank() -> "not set"
                left == null -> FlexibleDate.toDisplay(date)
                left < 0 -> "${FlexibleDate.toDisplay(date)} (passed)"
                left == 0 -> "${FlexibleDate.toDisplay(date)} (today)"
                else -> "${FlexibleDate.toDisplay(date)} ($left days left)"
            }
            // Only counts from 0 to 3 (today through three days ahead) are drawn in the error
            // colour; passed deadlines and missing counts keep the normal colour.
            Text(
                status,
                color = if (left != null && left in 0..3) MaterialTheme.colorScheme.error
                else MaterialTheme.colorScheme.onSurface,
            )
        }
    }
    // Nothing is edited here; whatever reads showDeadlines decides what to show.
    TextButton(onClick = { showDeadlines.value = true }) { Text("Set deadlines") }
}
