/*
 * Builds the alumni tab's lazy-list content as a function object that the caller applies to a
 * LazyListScope. It emits a filter header, a summary card, one clickable card per shown row and a
 * trailing spacer, in that order. The header writes the year filter and the search query into
 * shared MutableState. Each row card's click handler receives the editing state.
 */
package com.sollelor.juniorcollege.ui.screens.records

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Alumni tab content: filter header, summary, one clickable card per shown row and a bottom spacer. */
private class AlumniListContent(
    private val shown: List<AlumniRow>,
    private val years: List<String>,
    private val yearFilter: MutableState<String>,
    private val query: MutableState<String>,
    private val inYear: List<AlumniRow>,
    private val withDetails: Int,
    private val topCourses: List<Pair<String, Int>>,
    private val topColleges: List<Pair<String, Int>>,
    private val editing: MutableState<AlumniRow?>,
    private val context: Context,
) : (LazyListScope) -> Unit {
    /**
     * Sections are added in a fixed order, so the header and summary scroll away above the row
     * cards.
     */
    override fun invoke(scope: LazyListScope) {
        scope.item {
            AlumniFilterHeader(
                years = years,
                yearFilter = yearFilter,
                query = query,
            )
        }

        scope.item {
            // The summary is built from inYear, not shown, so its counts do not change with the
            // search query.
            with(AlumniCardItem(inYear, withDetails, topCourses, topColleges)) { Content() }
        }

        // Keys from AlumniRowId keep each card's remembered click handler tied to its row when
        // filtering changes the list. Lazy lists require these keys to be unique.
        scope.items(
            items = shown,
            key = AlumniRowId,
        ) { r ->
            // Clicking a card opens that row for editing.
            val onClick = remember(r) { AlumniEditToggle(r, editing) }
            Card(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .clickable(onClick = onClick),
            ) {
                // AlumniRowItem returns a function, which is called with the Card's ColumnScope.
                AlumniRowItem(r, context)(this)
            }
        }

        scope.item {
            Spacer(Modifier.height(24.dp))
        }
    }
}

/** Year chips (a blank filter means every year) and the search field. */
@Composable
private fun AlumniFilterHeader(years: List<String>, yearFilter: MutableState<String>, query: MutableState<String>) {
    Column {
        // Chips receive null for a blank filter. A null selection is written back as an empty
        // string, so the state never holds null.
        YearChips(years, yearFilter.value.ifBlank { null }) { yearFilter.value = it.orEmpty() }
        OutlinedTextField(
            value = query.value, onValueChange = { query.value = it },
            placeholder = { Text("Search alumni or destination") },
            singleLine = true, modifier = Modifier.fillMaxWidth(),
        )
    }
}
