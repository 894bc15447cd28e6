/*
 * Supplies the action icons for an event detail top bar, as a composable that takes a RowScope.
 * Share always shows and calls the view model's prepareShare. Edit and delete are composed only
 * for admins. Edit navigates to the edit route built from this event id. Delete only sets the
 * shared confirmDeleteState flag to true and leaves the confirmation and deletion to whatever code
 * reads that flag.
 */
package com.sollelor.juniorcollege.ui.screens.events

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.navigation.NavController
import com.sollelor.juniorcollege.data.local.entity.EventPhotoEntity
import com.sollelor.juniorcollege.ui.nav.Routes

internal class EventDetailActions(
    private val isAdmin: Boolean,
    private val viewModel: EventDetailViewModel,
    private val busyState: State<Boolean>,
    private val photosState: State<List<EventPhotoEntity>>,
    private val navController: NavController,
    private val eventId: Long,
    private val confirmDeleteState: MutableState<Boolean>,
) : @Composable (RowScope) -> Unit {
    /**
     * Both State values are read here during composition, so any change in busy or photos
     * recomposes this row and recomputes the share button's enabled flag.
     */
    @Composable
    override fun invoke(rowScope: RowScope) {
        // Sharing is only possible when idle and there is at least one photo
        IconButton(
            onClick = { viewModel.prepareShare() },
            enabled = busyState.value.not() &&
                photosState.value.isNotEmpty(),
            content = { Icon(Icons.Default.Share, "Share") },
        )
        if (isAdmin) {
            IconButton(
                onClick = { navController.navigate(Routes.eventEdit(eventId)) },
                content = { Icon(Icons.Default.Edit, "Edit") },
            )
            // Tapping this only opens a confirmation request by raising the shared flag; nothing
            // is deleted here.
            IconButton(
                onClick = { confirmDeleteState.value = true },
                content = { Icon(Icons.Default.Delete, "Delete") },
            )
        }
    }
}
