/*
 * Shows one passout-year group as a full-width card in the primary-container colour, with a row of
 * three figures above two bar breakdowns. The class only holds values computed elsewhere. Content
 * runs inside a lazy list item and passes all four values unchanged to the private details
 * composable.
 */
package com.sollelor.juniorcollege.ui.screens.records

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Header card of one passout-year group: batch overview, top courses,
 * top colleges and the with-details count.
 */
internal class AlumniCardItem(
    val inYear: List<AlumniRow>,
    val withDetails: Int,
    val topCourses: List<Pair<String, Int>>,
    val topColleges: List<Pair<String, Int>>,
) {
    @Composable
    fun LazyItemScope.Content() {
        Card(modifier = Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.primaryContainer,
        )) {
            AlumniCardDetails(inYear, withDetails, topCourses, topColleges)
        }
    }
}

/** The year group's figures and where its students went next. */
@Composable
private fun AlumniCardDetails(
    inYear: List<AlumniRow>,
    withDetails: Int,
    topCourses: List<Pair<String, Int>>,
    topColleges: List<Pair<String, Int>>,
) {
    Column(Modifier.padding(12.dp)) {
        // The third figure is the length of topCourses, not a count over inYear. For example, 40
        // rows, withDetails 25 and five course pairs show "40", "25" and "5".
        KpiTripleRow(listOf(Kpi("Alumni", "${inYear.size}"), Kpi("Next steps known", "$withDetails"), Kpi("Courses", "${topCourses.size}")))
        Spacer(Modifier.height(8.dp))
        // Course and institution breakdowns are stacked directly, with no spacer between them.
        BarBreakdown("Where alumni went next (course)", topCourses)
        BarBreakdown("Institutions", topColleges)
    }
}
