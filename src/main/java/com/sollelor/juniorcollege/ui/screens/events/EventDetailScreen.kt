/*
 * Shows one activity's date, description and creator above a photo grid, all read as Compose state
 * from an EventDetailViewModel built for eventId. User actions go to the view model: adding picked
 * images, sharing, removing a photo and deleting the activity. Results come back as state that
 * LaunchedEffect blocks react to: deleted becoming true pops the screen, and a non-null shareUris
 * opens a share chooser and is then consumed. Two checks split the controls: canUse("notices")
 * gates the top-bar buttons, while LocalIsAdmin picks the delete dialog and enables long-press
 * removal.
 */
package com.sollelor.juniorcollege.ui.screens.events

import android.content.Intent
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavController
import coil.compose.AsyncImage
import com.sollelor.juniorcollege.data.local.entity.displayUri
import com.sollelor.juniorcollege.SollelorApp
import com.sollelor.juniorcollege.ui.LocalIsAdmin
import com.sollelor.juniorcollege.ui.canUse
import com.sollelor.juniorcollege.ui.components.AskDeleteDialog
import com.sollelor.juniorcollege.ui.components.EmptyState
import com.sollelor.juniorcollege.ui.nav.Routes
import com.sollelor.juniorcollege.ui.theme.sollelorTopBarColors
import com.sollelor.juniorcollege.util.FlexibleDate

/**
 * One activity: its details and a photo wall. Anyone can add photos here
 * (multi-select at the picker) and share them.
 *
 * Roles with notices access can edit, share or delete the whole activity from
 * the action bar; admins can also remove a single photo with a long-press.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalFoundationApi::class)
@Composable
fun EventDetailScreen(
    navController: NavController,
    eventId: Long,
    userName: String,
) {
    val context = LocalContext.current
    // The cast assumes the application object is SollelorApp; any other application class throws
    // ClassCastException here.
    val app = context.applicationContext as SollelorApp

    // Despite its name, isAdmin holds the canUse("notices") result, not LocalIsAdmin, and only
    // gates the Edit, Share all and Delete all buttons.
    val isAdmin = canUse("notices")
    val realAdmin = LocalIsAdmin.current
    // viewModel() returns the instance already stored for the current owner, so the initializer
    // runs only on first creation and later recompositions reuse that view model.
    val vm: EventDetailViewModel = viewModel(
        factory = viewModelFactory {
            initializer { EventDetailViewModel(app.eventRepository, eventId) }
        },
    )
    val event by vm.event.collectAsState()
    val photos by vm.photos.collectAsState()
    val busy by vm.busy.collectAsState()
    val deleted by vm.deleted.collectAsState()
    val shareUris by vm.shareUris.collectAsState()
    // Only opens a confirmation dialog; nothing is deleted until a dialog's own confirm path runs.
    var confirmDelete by remember { mutableStateOf(false) }

    // GetMultipleContents yields an empty list when the picker is cancelled, and that list still
    // goes to addPhotos along with userName.
    val picker = rememberLauncherForActivityResult(
        ActivityResultContracts.GetMultipleContents(),
    ) { uris -> vm.addPhotos(uris, userName) }

    // Keyed on deleted, so it reruns whenever the flag changes, but only a true value leaves the
    // screen.
    LaunchedEffect(deleted) { if (deleted) navController.popBackStack() }

    // Share ready → one multi-image share sheet.
    LaunchedEffect(shareUris) {
        // Null means no share is pending, so the effect returns early and does not call
        // consumeShare.
        val uris = shareUris ?: return@LaunchedEffect
        // An empty list skips the chooser but still reaches consumeShare below.
        if (uris.isNotEmpty()) {
            // Uses the event as it stands when the share arrives; a null event falls back to the
            // "Activity" title and drops the date and description.
            val ev = event
            // For example, a title "Sports Day", a non-blank date and the description "Races" give
            // "Sports Day  •  <formatted date>", a blank line, "Races", a blank line and the fixed
            // closing line.
            val caption = buildString {
                append(ev?.title ?: "Activity")
                ev?.eventDate?.takeIf { it.isNotBlank() }?.let {
                    append("  •  ${FlexibleDate.toDisplay(it)}")
                }
                ev?.description?.takeIf { it.isNotBlank() }?.let {
                    append("\n\n$it")
                }
                append("\n\n— VIMTAS")
            }
            val send = Intent(Intent.ACTION_SEND_MULTIPLE).apply {
                type = "image/*"
                // putParcelableArrayListExtra takes an ArrayList, so the list is copied into one.
                putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList(uris))
                putExtra(Intent.EXTRA_TEXT, caption)
                // Lets the receiving app read the content URIs in EXTRA_STREAM.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            // NEW_TASK lets startActivity launch the chooser even when the context is not an
            // Activity.
            context.startActivity(
                Intent.createChooser(send, "Share to…").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
            )
        }
        // Runs after every non-null share value, whether or not a chooser opened, so the view
        // model can clear the request.
        vm.consumeShare()
    }

    // The two conditions exclude each other, so at most one dialog shows. Here a user without
    // LocalIsAdmin, even one with notices access, gets AskDeleteDialog, which gets the table,
    // remote id and module but no local delete call.
    if (confirmDelete && !realAdmin) {
        AskDeleteDialog(
            label = "Activity: ${event?.title.orEmpty()}",
            table = "events",
            cloudId = event?.remoteId,
            module = "notices",
            onDismiss = { confirmDelete = false },
        )
    }
    if (confirmDelete && realAdmin) {
        // The admin path deletes directly. Confirm clears the flag before deleteEvent, and leaving
        // the screen waits for the deleted state.
        AlertDialog(
            onDismissRequest = { confirmDelete = false },
            confirmButton = {
                TextButton(onClick = {
                    confirmDelete = false
                    vm.deleteEvent()
                }) { Text("Delete") }
            },
            dismissButton = {
                TextButton(onClick = { confirmDelete = false }) { Text("Cancel") }
            },
            title = { Text("Delete activity?") },
            text = { Text("Remove \"${event?.title}\" and its photos? This can't be undone from the app.") },
        )
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(event?.title ?: "Activity") },
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }) { Text("\u2039", fontSize = 22.sp) }
                },
                actions = {
                    // Only roles with notices access can edit, share or
                    // remove the whole activity.
                    if (isAdmin) {
                        // Navigates to the edit route for this eventId; this screen stays on the
                        // back stack.
                        TextButton(onClick = {
                            navController.navigate(Routes.eventEdit(eventId))
                        }) { Text("Edit") }
                        // Disabled while busy or when there are no photos, so prepareShare is only
                        // reachable with at least one photo.
                        TextButton(enabled = !busy && photos.isNotEmpty(), onClick = { vm.prepareShare() }) {
                            Text("Share all")
                        }
                        TextButton(onClick = { confirmDelete = true }) {
                            Text("Delete all", color = MaterialTheme.colorScheme.error)
                        }
                    }
                },
                colors = sollelorTopBarColors(),
            )
        },
        floatingActionButton = {
            ExtendedFloatingActionButton(
                onClick = { picker.launch("image/*") }, expanded = !busy,
                icon = { Text("+") }, text = { Text("Add photos") },
            )
        },
    ) { padding ->
        Column(Modifier.padding(padding).fillMaxSize()) {
            // The header appears only once the event has loaded, and each line is skipped when its
            // field is blank.
            event?.let { ev ->
                Column(Modifier.padding(16.dp)) {
                    if (ev.eventDate.isNotBlank()) Text(
                        FlexibleDate.toDisplay(ev.eventDate),
                        fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyMedium,
                    )
                    if (ev.description.isNotBlank()) {
                        Spacer(Modifier.height(4.dp))
                        Text(ev.description, style = MaterialTheme.typography.bodyMedium)
                    }
                    if (ev.createdBy.isNotBlank()) {
                        Spacer(Modifier.height(4.dp))
                        Text(
                            "Created by ${ev.createdBy}", color = MaterialTheme.colorScheme.outline,
                            style = MaterialTheme.typography.labelSmall,
                        )
                    }
                }
            }
            // busy also collapses the FAB below to its icon, but the FAB stays clickable.
            if (busy) {
                LinearProgressIndicator(Modifier.fillMaxWidth())
            }

            // The empty state also shows before photos have loaded, since an empty list cannot be
            // told apart from none yet.
            if (photos.isEmpty()) {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    EmptyState("No photos yet — tap \"Add photos\".")
                }
            } else {
                // Adaptive columns are at least 110dp wide, as many as fit. The 96dp bottom
                // padding lets the last row scroll above the floating button.
                LazyVerticalGrid(
                    columns = GridCells.Adaptive(110.dp),
                    contentPadding = PaddingValues(12.dp, 12.dp, 12.dp, 96.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // Keys are photo ids, which must be unique in a lazy grid. A tap shares only
                    // that photo, sending a one-element set through the same shareUris effect as
                    // Share all.
                    items(photos, key = { it.id }) { photo ->
                        Box(
                            Modifier.aspectRatio(1f).clip(MaterialTheme.shapes.small)
                                .background(MaterialTheme.colorScheme.surfaceVariant)
                                .combinedClickable(
                                    onClick = { vm.shareSelected(setOf(photo.displayUri())) },
                                    // Only an admin may remove a single photo.
                                    onLongClick = {
                                        if (realAdmin) {
                                            // Long-press removes the photo at once with no
                                            // confirmation, and only for LocalIsAdmin users; for
                                            // anyone else it does nothing.
                                            vm.removePhoto(photo.id)
                                        }
                                    },
                                ),
                            contentAlignment = Alignment.Center,
                        ) {
                            // Crop fills the square tile, trimming edges of non-square photos; the
                            // image has no content description.
                            AsyncImage(
                                model = photo.displayUri(), contentDescription = null,
                                modifier = Modifier.fillMaxSize(),
                                contentScale = ContentScale.Crop,
                            )
                        }
                    }
                }
            }
        }
    }
}
