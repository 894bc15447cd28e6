/*
 * Holds the two building blocks the insight screens share: a chip row for moving between them and
 * a titled card wrapper. The chip row reads a fixed list of (title, route) pairs, highlights the
 * one whose route equals the current route, and navigates only when a different chip is tapped.
 */
package com.sollelor.juniorcollege.ui.screens.insights

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

/** The insight screens, as (title, route). */
private val insightPages = listOf(
    "Marks tracker" to "marks_tracker",
    "Teacher workload" to "teacher_workload",
    "Board results" to "board_results",
    "Monthly parent report" to "monthly_parent_report",
    "Parent contacts" to "parent_contacts",
)

/** A row of chips that switches between the insight screens; [current] is the one shown. */
@Composable
fun InsightsNav(navController: NavController, current: String) {
    // Scrolls sideways so all five chips stay reachable on a narrow screen.
    Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        // Chips follow the order of insightPages; tapping the selected chip does nothing, and
        // launchSingleTop stops a second copy of a destination already on top of the back stack.
        insightPages.forEach { (title, route) ->
            FilterChip(
                selected = route == current,
                onClick = { if (route != current) navController.navigate(route) { launchSingleTop = true } },
                label = { Text(title) },
            )
        }
    }
}

/** A titled card. */
@Composable
fun InsightsCard(title: String, content: @Composable ColumnScope.() -> Unit) {
    // Takes the full width so cards stacked in a list line up.
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(12.dp)) {
            Text(title, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold)
            // The caller's content runs in this Column's scope, so it stacks under the title
            // inside the same 12 dp padding.
            content()
        }
    }
}
