/*
 * Fills a LazyColumn with the admin user list: UserListBuilder is a function object that is given
 * a LazyListScope. It adds an optional banner for staff without a login, then one card per user.
 * Each card shows last-seen, name, role and badge text on the left and action controls on the
 * right. Actions either run directly (toggleActive, viewAs) or store the chosen user in one of the
 * shared nullable states: modulesFor, resetFor, deleteFor or signOutFor.
 */
package com.sollelor.juniorcollege.ui.screens.admin

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Card
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.sollelor.juniorcollege.data.local.dao.LastSeenRow
import com.sollelor.juniorcollege.data.local.entity.StaffEntity
import com.sollelor.juniorcollege.data.local.entity.UserEntity
import com.sollelor.juniorcollege.data.local.entity.UserRole
import kotlinx.coroutines.CoroutineScope

// ── User list item builder (plain callable class) ──────────────────────────────

internal class UserListBuilder(
    private val withoutLogin: List<StaffEntity>,
    private val showBulk: MutableState<Boolean>,
    private val users: State<List<UserEntity>>,
    private val currentUserId: Long?,
    private val lastSeen: State<List<LastSeenRow>>,
    private val modulesFor: MutableState<UserEntity?>,
    private val viewModel: UserManagementViewModel,
    private val scope: CoroutineScope,
    private val snackbar: SnackbarHostState,
    private val resetFor: MutableState<UserEntity?>,
    private val deleteFor: MutableState<UserEntity?>,
    private val navController: NavController,
    private val signOutFor: MutableState<UserEntity?>,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        // The banner appears only when some staff lack a login, and it always sits above the user
        // items.
        if (withoutLogin.isNotEmpty()) {
            lazyColumn.item { BulkBanner(showBulk, withoutLogin) }
        }
        // The list is read once, so the count, key and content lambdas all index the same
        // snapshot.
        val userList = users.value
        // Keys are user ids, so each id must be unique in the list, because Compose rejects
        // duplicate keys. contentType is null for every item, so all cards share one type.
        lazyColumn.items(
            count = userList.size,
            key = { index -> userList[index].id },
            contentType = { null }
        ) { index ->
            val u = userList[index]
            // A null currentUserId means no user is marked as self.
            val isSelf = currentUserId != null && u.id == currentUserId
            // Last-seen rows are matched to users by name, ignoring case
            val seen = lastSeen.value.find { it.userName.equals(u.fullName, true) }
            // seen is the first matching row or null, so two users with the same full name show
            // the same last-seen row.
            Card(modifier = Modifier.fillMaxWidth()) {
                UserItemCard(
                    seen, u, isSelf, modulesFor, viewModel, scope, snackbar,
                    resetFor, deleteFor, navController, signOutFor
                )
            }
        }
    }
}

/**
 * Tapping the banner only sets showBulk to true. The count is withoutLogin.size, so 3 staff give
 * "3 user(s) have no login".
 */
@Composable
private fun BulkBanner(showBulk: MutableState<Boolean>, withoutLogin: List<StaffEntity>) {
    BannerRow(
        msg = "${withoutLogin.size} user(s) have no login",
        onClick = { showBulk.value = true }
    )
}

/**
 * Lays out one user row, with the info column on the left and the action controls at the end.
 */
@Composable
private fun UserItemCard(
    seen: LastSeenRow?,
    u: UserEntity,
    isSelf: Boolean,
    modulesFor: MutableState<UserEntity?>,
    viewModel: UserManagementViewModel,
    scope: CoroutineScope,
    snackbar: SnackbarHostState,
    resetFor: MutableState<UserEntity?>,
    deleteFor: MutableState<UserEntity?>,
    navController: NavController,
    signOutFor: MutableState<UserEntity?>,
) {
    Row(
        modifier = Modifier.padding(8.dp).fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically
    ) {
        UserInfoColumn(seen, u, isSelf)
        UserActions(u, modulesFor, viewModel, scope, snackbar, resetFor, deleteFor, navController, signOutFor)
    }
}

@Composable
private fun RowScope.UserInfoColumn(seen: LastSeenRow?, u: UserEntity, isSelf: Boolean) {
    // weight(1f) gives this column the width left after UserActions is measured, so long names
    // wrap instead of pushing the buttons off the row.
    Column(modifier = Modifier.weight(1f)) {
        // The last-seen line appears only when a matching row was found.
        seen?.let { LastSeenText(it) }
        Text(u.fullName, fontWeight = FontWeight.SemiBold)
        // The enum name is lowercased and its first letter capitalised, so STAFF shows as "Staff ·
        // " followed by the username.
        Text("${u.role.name.lowercase().replaceFirstChar { it.uppercase() }} · ${u.username}")
        // Each string from UserBadgeParts becomes its own line in the primary colour; an empty
        // list adds nothing.
        val badges = UserBadgeParts(u, isSelf)
        for (b in badges) {
            Text(b, color = MaterialTheme.colorScheme.primary)
        }
    }
}

/**
 * Action controls for one user: a Modules button for staff only, and an overflow menu.
 */
@Composable
private fun UserActions(
    u: UserEntity,
    modulesFor: MutableState<UserEntity?>,
    viewModel: UserManagementViewModel,
    scope: CoroutineScope,
    snackbar: SnackbarHostState,
    resetFor: MutableState<UserEntity?>,
    deleteFor: MutableState<UserEntity?>,
    navController: NavController,
    signOutFor: MutableState<UserEntity?>,
) {
    Row {
        // Only users with the STAFF role get the Modules button, which just records the user in
        // modulesFor.
        if (u.role == UserRole.STAFF) {
            TextButton(onClick = { modulesFor.value = u }) { Text("Modules") }
        }
        // The open flag is remembered per card, so opening one card's menu leaves the other cards'
        // menus closed.
        var open by remember { mutableStateOf(false) }
        IconButton(onClick = { open = true }) { Icon(Icons.Default.MoreVert, null) }
        DropdownMenu(expanded = open, onDismissRequest = { open = false }) {
            // Every item closes the menu. toggleActive and viewAs are called right away, while
            // reset, delete and sign-out only record the user in the matching state holder.
            DropdownMenuItem(text = { Text("Toggle active") }, onClick = { open = false; toggleActive(u, scope, viewModel, snackbar) })
            DropdownMenuItem(text = { Text("Reset password") }, onClick = { resetFor.value = u; open = false })
            DropdownMenuItem(text = { Text("Delete") }, onClick = { deleteFor.value = u; open = false })
            DropdownMenuItem(text = { Text("View as this user") }, onClick = { open = false; viewAs(u, scope, viewModel, snackbar, navController) })
            // Sign out is drawn in the error colour; here it only sets signOutFor.
            DropdownMenuItem(text = { Text("Sign out", color = MaterialTheme.colorScheme.error) }, onClick = { open = false; signOutFor.value = u })
        }
    }
}
