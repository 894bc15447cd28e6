/*
 * Draws the instant-notification status card for a lazy list, reading shared Compose state so it
 * redraws when setup status or the phone count changes. configuredState picks the card colour, the
 * headline and which explanation follows. When set up, phonesState supplies the phone count, and
 * null shows a waiting message instead. Admins also get a text button whose click handler is built
 * on setupOpenState and whose label comes from StaffMessagesSetupLabel with the same
 * configuredState.
 */
package com.sollelor.juniorcollege.ui.screens.office

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.sollelor.juniorcollege.util.PushMessaging

@Composable
private fun LazyItemScope.StaffMessagesItem(
    configuredState: MutableState<Boolean>,
    isAdmin: Boolean,
    context: Context,
    phonesState: MutableState<Int?>,
    setupOpenState: MutableState<Boolean>
) {
    // Assigned once on each branch, so a val works: secondary container when set up, error
    // container otherwise.
    val container: Color
    if (configuredState.value) container = MaterialTheme.colorScheme.secondaryContainer else
        container = MaterialTheme.colorScheme.errorContainer
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = container),
        content = {
            Column(
                modifier = Modifier.padding(14.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // statusText is assigned on both branches below; text is assigned only in the
                // set-up branch, where it then feeds statusText.
                val statusText: String
                val text: String
                Text(
                    if (configuredState.value) "Instant notifications: on"
                    else "Instant notifications: not set up yet",
                    fontWeight = FontWeight.SemiBold
                )
                // Not set up: the second sentence differs by role, telling admins to tap Set up
                // and telling others that the administrator does it.
                if (!configuredState.value) {
                    statusText =
                        "Messages still reach staff, but only when their phone syncs (every few hours, or Sync now). ${if (isAdmin) "Tap Set up — it is done once, for all phones." else "The administrator sets this up once."}"
                } else {
                    if (phonesState.value != null) {
                        // Plural suffix only when the count is not exactly one, e.g. "1 phone" but
                        // "3 phones" or "0 phones". The last sentence is added only when this
                        // device is itself registered for push.
                        text = "${phonesState.value} phone${if (phonesState.value == 1) "" else "s"} will get a message at once. " +
                            "Each staff member's phone joins when they open the updated app while signed in." +
                            if (PushMessaging.isRegistered(context)) " This phone is one of them." else ""
                    } else {
                        // Shown whenever phonesState is null instead of a count.
                        text = "Checking how many phones are ready…"
                    }
                    statusText = text
                }
                Text(statusText, style = MaterialTheme.typography.bodySmall)

                // Non-admins get no button, only the status text.
                if (isAdmin) {
                    // remember with no keys keeps the first click handler across recompositions,
                    // tied to the setupOpenState passed at that time.
                    TextButton(
                        onClick = remember { StaffMessagesSetupOnClick(setupOpenState) },
                        contentPadding = PaddingValues(0.dp),
                        content = { StaffMessagesSetupLabel(configuredState) }
                    )
                }
            }
        })
}
