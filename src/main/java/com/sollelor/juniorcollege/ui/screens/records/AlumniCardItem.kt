package com.sollelor.juniorcollege.ui.screens.records

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * Header card of one passout-year group: batch overview, top courses,
 * top colleges and the with-details count.
 */
private class AlumniCardItem(
    val inYear: List<AlumniRow>,
    val withDetails: Int,
    val topCourses: List<Pair<String, Int>>,
    val topColleges: List<Pair<String, Int>>,
) {
    /**
     * Declared on LazyItemScope, so it can only be called from inside a lazy list item.
     */
    @Composable
    fun LazyItemScope.Content() {
        // The primaryContainer colour sets this header apart from the student rows of the group.
        Card(modifier = Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.primaryContainer,
        )) {
            AlumniCardDetails(inYear, withDetails, topCourses, topColleges)
        }
    }
}
