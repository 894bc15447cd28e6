/*
 * Renders the body of one user card: name, username and role chip, a last sign-in line, the
 * enabled work areas for staff, and the account actions. Everything comes in through the
 * constructor, and the only entry point is the invoke operator. Most buttons do not act by
 * themselves. They store the card's user in one of the shared MutableState holders (modulesFor,
 * resetFor, deleteFor, signOutFor) and leave the next step to whatever reads those holders. Only
 * the Active switch calls the view model directly, and the Staff access button navigates. When
 * isSelf is true, actions on the viewer's own account are disabled or hidden.
 */
package com.sollelor.juniorcollege.ui.screens.admin

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AssistChip
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.sollelor.juniorcollege.data.local.dao.LastSeenRow
import com.sollelor.juniorcollege.data.local.entity.UserEntity
import com.sollelor.juniorcollege.data.local.entity.UserRole
import com.sollelor.juniorcollege.util.Modules
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Body of a user card in [UserManagementScreen]: name and role chip, last sign-in, work areas
 * for staff, and the account actions (active toggle, reset password, delete, staff access,
 * sign out everywhere).
 */
internal class UserManagementCardContent(
    private val seen: LastSeenRow?,
    private val user: UserEntity,
    private val isSelf: Boolean,
    private val modulesFor: MutableState<UserEntity?>,
    private val viewModel: UserManagementViewModel,
    private val scope: CoroutineScope,
    private val snackbar: SnackbarHostState,
    private val resetFor: MutableState<UserEntity?>,
    private val deleteFor: MutableState<UserEntity?>,
    private val navController: NavController,
    private val signOutFor: MutableState<UserEntity?>,
) {
    /**
     * Because this is an operator extension on ColumnScope, it can only be called where a
     * ColumnScope receiver is in scope. All of the layout sits inside the inner Column, which adds
     * 12 dp of padding.
     */
    @Composable
    operator fun ColumnScope.invoke() {
        Column(Modifier.padding(12.dp)) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // Weight 1f gives the name column all the width the chip leaves, so
                            // the chip sits at the row's end.
                            Column(Modifier.weight(1f)) {
                                Text(user.fullName, fontWeight = FontWeight.SemiBold)
                                Text("@${user.username}", style = MaterialTheme.typography.bodySmall)
                            }
                            // The click handler is empty, so the chip only shows the role through
                            // RoleChipLabel.
                            AssistChip(onClick = {},
                                label = { RoleChipLabel(user) })
                        }

                        // Accounts that never signed in are shown in the error color; a temporary
                        // password that hasn't been changed yet is noted either way.
                        val lastSeenText = if (seen == null || seen.logins == 0)
                            "Never signed in" +
                                if (user.mustChangePassword) " — still has the temporary password" else ""
                        else
                            "Last seen ${seenText(seen.last)}" +
                                if (user.mustChangePassword) " · temporary password not changed yet" else ""
                        // The colour test repeats the text test. A row with logins equal to 0
                        // counts as never signed in and uses the error colour, even when seen is
                        // not null.
                        Text(
                            lastSeenText,
                            color = if (seen == null || seen.logins == 0)
                                MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.outline,
                            style = MaterialTheme.typography.labelMedium,
                        )

                        // Only STAFF users get the work-area row; other roles skip straight to the
                        // action rows.
                        if (user.role == UserRole.STAFF) {
                            // Only isEmpty and membership checks are used on mods below, so its
                            // order does not matter. The listed areas follow the order of
                            // Modules.ALL.
                            val mods = Modules.parse(user.modules)
                            // Show the matching role preset, if any, and the enabled work areas
                            // right on the card.
                            val role = Modules.roleOf(mods)
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                // Each pair in Modules.ALL is matched on its first value, and its
                                // second value is shown. For example, with no preset role and
                                // empty mods, the text is "Work areas: none yet (…)" in the error
                                // colour. With a matching preset, "Role: NAME — " is put in front.
                                Text(
                                    (role?.let { "Role: ${it.name} — " } ?: "") +
                                        "Work areas: " + if (mods.isEmpty())
                                            "none yet (Dashboard, attendance, check-in and leave only)"
                                        else Modules.ALL.filter { it.first in mods }
                                            .joinToString(", ") { it.second },
                                    Modifier.weight(1f),
                                    color = if (mods.isEmpty())
                                        MaterialTheme.colorScheme.error
                                    else MaterialTheme.colorScheme.primary,
                                    style = MaterialTheme.typography.bodySmall,
                                )
                                // Editing is left to the reader of modulesFor; this button only
                                // selects the user.
                                TextButton(onClick = { modulesFor.value = user }) { Text("Change") }
                            }
                        }

                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text("Active", style = MaterialTheme.typography.bodySmall)
                            // The checked state is read from user.isActive, so the switch shows
                            // the new state only once this card is built again with an updated
                            // user. It is disabled for the viewer's own account.
                            Switch(
                                checked = user.isActive,
                                onCheckedChange = {
                                    // setActive calls back only with a refusal, so only failures
                                    // reach the snackbar.
                                    viewModel.setActive(user.id, it) { failure ->
                                        if (failure != null) {
                                            // showSnackbar suspends until the snackbar is
                                            // dismissed, which is why it runs inside a launched
                                            // coroutine rather than the click handler.
                                            scope.launch { snackbar.showSnackbar(failure) }
                                        }
                                    }
                                },
                                enabled = !isSelf,
                            )
                            // The flexible spacer pushes the reset and delete buttons to the right
                            // edge.
                            Spacer(Modifier.weight(1f))
                            // Reset password stays available for the viewer's own account, unlike
                            // Delete and the Active switch.
                            TextButton(onClick = { resetFor.value = user }) { Text("Reset password") }
                            // Delete is left out entirely for the viewer's own account, so nothing
                            // can set deleteFor to that user from this card.
                            if (!isSelf) TextButton(
                                onClick = { deleteFor.value = user },
                                colors = ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colorScheme.error),
                            ) { Text("Delete") }
                        }
                        // This row applies to other people's accounts only.
                        if (!isSelf) Row(verticalAlignment = Alignment.CenterVertically) {
                            // The navigation goes to the staff_directory route and passes no user,
                            // so the target screen is not pointed at this account.
                            if (user.role == UserRole.STAFF) {
                                // The staff record (Staff Directory → Login username) links a
                                // login to the person's timetable, check-in and My day.
                                TextButton(onClick = { navController.navigate("staff_directory") }) { Text("Staff access") }
                            }
                            // The spacer keeps Sign out everywhere right-aligned whether or not
                            // Staff access is shown.
                            Spacer(Modifier.weight(1f))
                            TextButton(
                                onClick = { signOutFor.value = user },
                            ) { Text("Sign out everywhere") }
                        }
        }
    }
}
