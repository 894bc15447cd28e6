/*
 * Renders one staff member as a card body: a header row with the name and an Inactive chip,
 * optional detail lines, and a row of action buttons. Each optional line appears only when its
 * field is non-blank. The buttons pass the entity, along with the editing, form-visibility and
 * delete-prompt states given to the constructor, to separate action objects that handle the click.
 */
package com.sollelor.juniorcollege.ui.screens.admin

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AssistChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.sollelor.juniorcollege.data.local.entity.StaffEntity
import com.sollelor.juniorcollege.util.FlexibleDate

/**
 * Card content for one staff member; the card calls it with its own ColumnScope.
 */
internal class StaffCardContent(
    private val entity: StaffEntity,
    private val context: Context,
    private val navController: NavController,
    private val editing: MutableState<StaffEntity?>,
    private val showForm: MutableState<Boolean>,
    private val realAdmin: Boolean,
    private val viewModel: StaffDirectoryViewModel,
    private val askStaff: MutableState<StaffEntity?>
) {
    /**
     * Called like a function with the card's ColumnScope; the content is laid out inside its own
     * Column with 14dp padding.
     */
    @Composable
    operator fun invoke(cardScope: ColumnScope) {
        Column(
            modifier = Modifier.padding(14.dp)
        ) {
            // The name has weight 1f, so it takes the leftover width and pushes the Inactive chip,
            // when shown, to the right edge.
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    entity.name,
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.weight(1f)
                )
                if (!entity.isActive) {
                    // The chip's click goes to StaffChipOnClick and not to any state held by this
                    // card.
                    AssistChip(onClick = StaffChipOnClick, label = { Text("Inactive") })
                }
            }
            if (entity.designation.isNotBlank()) {
                Text(entity.designation, style = MaterialTheme.typography.bodyMedium)
            }
            if (entity.subjects.isNotBlank()) {
                Text(
                    "Subjects: ${entity.subjects}",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.outline
                )
            }
            // In the block after this one, a phone of "555" with a blank joining date yields just
            // "☎ 555". If both are blank, the empty list joins to "", takeIf returns null and no
            // Text is drawn.
            if (entity.classes.isNotBlank()) {
                Text(
                    "Classes: ${entity.classes}",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.outline
                )
            }
            // Contact and joining date, shown on one line.
            listOfNotNull(
                entity.phone.takeIf { it.isNotBlank() }?.let { "\u260E $it" },
                entity.dateOfJoining.takeIf { it.isNotBlank() }
                    ?.let { "DOJ ${FlexibleDate.toDisplay(it)}" }
            ).joinToString("   ").takeIf { it.isNotBlank() }?.let { line ->
                Text(
                    line, style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.outline
                )
            }
            Row {
                // The Call action is built only when the phone is non-blank.
                if (entity.phone.isNotBlank()) {
                    TextButton(
                        onClick = PhoneCallAction(context, entity),
                        content = { Text("Call") }
                    )
                }
                TextButton(
                    onClick = NavigateToStaffAction(navController, entity),
                    content = { Text("Open") }
                )
                // Takes all remaining width, so Call and Open sit at the left and Edit and Delete
                // at the right.
                Spacer(Modifier.weight(1f))
                // remember(entity) keeps one edit action across recompositions and builds a new
                // one when the entity changes. The other actions are created again on every
                // recomposition.
                TextButton(
                    onClick = remember(entity) { StaffEditAction(entity, editing, showForm) },
                    content = { Text("Edit") }
                )
                // Delete receives realAdmin, the view model and askStaff; how they are used is
                // decided inside DeleteStaffAction.
                TextButton(
                    onClick = DeleteStaffAction(
                        realAdmin,
                        viewModel,
                        entity,
                        askStaff
                    ), content = { Text("Delete") }
                )
            }
        }
    }
}
