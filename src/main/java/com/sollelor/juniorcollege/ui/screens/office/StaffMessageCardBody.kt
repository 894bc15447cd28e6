/*
 * Renders one staff message as the inside of a card: a header row with sender and time, an
 * optional title, the body, a delivery line when sending is allowed, and a row of actions. All
 * data and permissions come in through the constructor and stay fixed. Sharing starts a system
 * chooser from the given context. The only state written back is the caller's shared deleting
 * holder.
 */
package com.sollelor.juniorcollege.ui.screens.office

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.sollelor.juniorcollege.data.local.entity.StaffMessageEntity

/**
 * Every property is a read-only val, so a different message or permission set needs a new instance
 * rather than a change to this one.
 */
class StaffMessageCardBody(
    private val entity: StaffMessageEntity,
    private val canSend: Boolean,
    private val isAdmin: Boolean,
    private val context: Context,
    private val deleting: MutableState<StaffMessageEntity?>
) {
    // Content of a message card; the card's own column scope is not used.
    @Composable
    fun invoke(scope: ColumnScope) {
        Column(
            modifier = Modifier.padding(14.dp)
        ) {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier
            ) {
                // A blank or whitespace-only sender, such as "  ", falls back to the label
                // "Office".
                val sentBy: String = entity.sentBy
                // The weight makes the sender take all leftover width, which pushes the time text
                // to the right edge at its natural size.
                androidx.compose.material3.Text(
                    text = sentBy.ifBlank { "Office" },
                    modifier = Modifier.weight(1f),
                    color = MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.labelMedium
                )
                androidx.compose.material3.Text(
                    text = whenText(entity.createdAt),
                    color = MaterialTheme.colorScheme.outline,
                    style = MaterialTheme.typography.labelMedium
                )
            }
            val title: String = entity.title
            // When the title is blank its line is left out completely, and the body then sits
            // right under the header with only its own 2 dp gap.
            if (title.isNotBlank()) {
                androidx.compose.material3.Text(
                    text = entity.title,
                    modifier = Modifier.padding(top = 4.dp),
                    fontWeight = FontWeight.SemiBold
                )
            }
            androidx.compose.material3.Text(
                text = entity.body,
                modifier = Modifier.padding(top = 2.dp),
                style = MaterialTheme.typography.bodyMedium
            )
            // The delivery line is shown only when canSend is true, so other readers see just the
            // message itself.
            if (canSend) {
                androidx.compose.material3.Text(
                    text = deliveryText(entity),
                    modifier = Modifier.padding(top = 4.dp),
                    color = MaterialTheme.colorScheme.outline,
                    style = MaterialTheme.typography.bodySmall
                )
            }
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
                modifier = Modifier
            ) {
                // Only the body is shared, as plain text, without title or sender; the null
                // chooser title leaves the system's default heading.
                TextButton(
                    onClick = {
                        val send = Intent(Intent.ACTION_SEND).apply {
                            type = "text/plain"
                            putExtra(Intent.EXTRA_TEXT, entity.body)
                        }
                        context.startActivity(Intent.createChooser(send, null))
                    },
                    modifier = Modifier
                ) {
                    Text("Share")
                }
                // Admins alone get Delete, and tapping it removes nothing directly: it only stores
                // this message in the shared holder, so any actual removal is up to whoever owns
                // that state.
                if (isAdmin) {
                    TextButton(
                        // Marks this message as the one awaiting delete confirmation.
                        onClick = { deleting.value = entity },
                        modifier = Modifier
                    ) {
                        Text("Delete")
                    }
                }
            }
        }
    }
}
