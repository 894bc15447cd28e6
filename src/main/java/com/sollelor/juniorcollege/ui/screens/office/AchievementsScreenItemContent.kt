/*
 * Renders the header of the achievements list: a button that sets the shared adding flag, a row of
 * filter chips that write the shared category state, and a hint when the list is empty. The caller
 * owns mine, adding and category. This class only reads the list and writes the two states, so
 * whatever observes them reacts on recomposition.
 */
package com.sollelor.juniorcollege.ui.screens.office

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.sollelor.juniorcollege.data.local.entity.AchievementEntity
import com.sollelor.juniorcollege.util.OfficeLogic

// Header item of the achievements list: add button, category filter chips and empty hint.
internal class AchievementsScreenItemContent(
    private val mine: List<AchievementEntity>,
    private val adding: MutableState<Boolean>,
    private val category: MutableState<String?>,
) {
    @Composable
    fun invoke(scope: LazyItemScope) {
        // Add button
        Button(onClick = { adding.value = true }, Modifier.fillMaxWidth()) {
            Text("Add achievement")
        }

        Spacer(Modifier.height(6.dp))

        // Category filter chips (horizontally scrollable)
        Row(
            Modifier.horizontalScroll(rememberScrollState()),
            Arrangement.spacedBy(6.dp),
            Alignment.Top,
        ) {
            // Holds one category per achievement, duplicates included, and is passed as-is to
            // countBy. Each category and count pair it yields becomes one chip.
            val cats = mine.map { it.category }
            // The All chip is selected only while no category is set, and its label counts the
            // whole list rather than a filtered part.
            FilterChip(
                selected = category.value == null,
                onClick = { category.value = null },
                label = { Text("All (${mine.size})") },
            )
            OfficeLogic.countBy(cats).forEach { (c, n) ->
                FilterChip(
                    selected = category.value == c,
                    // Tapping the selected category again clears the filter.
                    onClick = { category.value = if (category.value == c) null else c },
                    label = { Text("$c ($n)") },
                )
            }
        }

        // Shown under the button and chips, which still render with an All (0) chip.
        if (mine.isEmpty()) {
            Text("Nothing recorded yet.", color = MaterialTheme.colorScheme.outline)
        }
    }
}
