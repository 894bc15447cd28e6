/*
 * Renders a padded column headed "Needs attention" with up to five text buttons, each navigating
 * to its own destination through the given NavController. The plain Int *Shown arguments decide
 * whether the first four buttons appear, while their labels read the matching State values. A
 * button can therefore display a count different from the number that gated it. The cover button
 * is gated by showCover, and its label is the whole coverNeeded string.
 */
package com.sollelor.juniorcollege.ui.screens.dashboard

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.sollelor.juniorcollege.ui.nav.Routes

/**
 * The column content with the "Needs attention" buttons. Each count button shows only
 * when its count is positive; the cover button shows when [showCover] is set.
 */
@Composable
internal fun ColumnScope.NeedsAttentionContent(
    absentStreakShown: Int,
    followUpsShown: Int,
    enquiriesShown: Int,
    admissionShown: Int,
    showCover: Boolean,
    navController: NavController,
    absentStreakCount: State<Int>,
    followUpsDue: State<Int>,
    enquiriesDue: State<Int>,
    admissionActions: State<Int>,
    coverNeeded: State<String>,
) {
    Column(modifier = Modifier.padding(12.dp)) {
        Text("Needs attention", fontWeight = FontWeight.Bold)
        // A zero or negative count hides the button; for example, absentStreakShown of 0 skips it
        // even if absentStreakCount holds 4.
        if (absentStreakShown > 0) {
            TextButton(
                onClick = {
                    navController.navigate("consecutive_absentees")
                }
            ) {
                // Reading .value here ties this label's recomposition to absentStreakCount.
                Text("${absentStreakCount.value} absent 3+ days")
            }
        }
        if (followUpsShown > 0) {
            TextButton(onClick = {
                navController.navigate("follow_ups")
            }) {
                Text("${followUpsDue.value} follow-ups due")
            }
        }
        if (enquiriesShown > 0) {
            TextButton(onClick = { navController.navigate("enquiries") }) {
                Text("${enquiriesDue.value} enquiries to action")
            }
        }
        if (admissionShown > 0) {
            TextButton(onClick = { navController.navigate("admission_pipeline") }) {
                Text("${admissionActions.value} admission alerts")
            }
        }
        if (showCover) {
            // Unlike the other buttons, this route is built by Routes.timetable rather than
            // written as a literal.
            TextButton(onClick = { navController.navigate(Routes.timetable("cover")) }) {
                // The label is shown verbatim, so its wording comes entirely from whoever supplies
                // coverNeeded.
                Text(coverNeeded.value)
            }
        }
    }
}
