/*
 * Renders a collapsible summary of students left off the attendance list: a header with their
 * count, and, when expanded, one clickable line per student that opens that student's profile,
 * followed by a hint. The list and the expanded flag arrive as Compose state, so reading their
 * values inside invoke recomposes the block whenever either changes. Nothing in this code toggles
 * showExcluded; the header icon only reflects the flag, and flipping it is left to the holder of
 * that state.
 */
package com.sollelor.juniorcollege.ui.screens.attendance

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.sollelor.juniorcollege.data.local.entity.StudentEntity
import com.sollelor.juniorcollege.data.local.entity.displayName
import com.sollelor.juniorcollege.ui.nav.Routes

/**
 * Keeps state references rather than snapshot values, so the same instance reflects later changes
 * to the list and the flag.
 */
class ExcludedStudentsContent(
    private val excludedStudents: State<List<StudentEntity>>,
    private val showExcluded: MutableState<Boolean>,
    private val navController: NavController,
) {
    @Composable
    operator fun invoke() {
        Column(modifier = Modifier.padding(8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The count comes straight from the list size, e.g. three students gives "3
                // student(s) not on this list"; weight(1f) gives the text the row width left after
                // the 16dp icon.
                Text(
                    "${excludedStudents.value.size} student(s) not on this list (status not Active)",
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.bodySmall,
                    fontWeight = FontWeight.Bold,
                )
                // Clear with "Hide" while expanded, Edit with "Show" while collapsed, so the
                // description matches the icon.
                Icon(
                    imageVector = if (showExcluded.value) Icons.Default.Clear else Icons.Default.Edit,
                    contentDescription = if (showExcluded.value) "Hide" else "Show",
                    modifier = Modifier.size(16.dp),
                    tint = MaterialTheme.colorScheme.primary,
                )
            }
            // When collapsed only the header row is drawn.
            if (showExcluded.value) {
                Spacer(Modifier.height(4.dp))
                // Each line shows the name, the roll part only when rollNo isn't blank, then the
                // status display name, e.g. "• Name (Roll 12) — status"; tapping navigates by the
                // student's id. An empty list draws no lines but still shows the hint.
                excludedStudents.value.forEach { s ->
                    Text(
                        "• ${s.studentName}${if (s.rollNo.isNotBlank()) " (Roll ${s.rollNo})" else ""} — ${s.status.displayName()}",
                        style = MaterialTheme.typography.bodySmall,
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { navController.navigate(Routes.studentProfile(s.id)) }
                            .padding(vertical = 3.dp),
                    )
                }
                Text(
                    "Tap a name to open the profile and fix the status if it's wrong.",
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.outline,
                    modifier = Modifier.padding(top = 2.dp),
                )
            }
        }
    }
}
