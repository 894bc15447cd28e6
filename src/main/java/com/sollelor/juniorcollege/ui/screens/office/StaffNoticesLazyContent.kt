/*
 * Fills a lazy list for the notices screen with five kinds of row in a fixed order: a header card
 * with explanatory text, a search field bound to query, an empty-state message when nothing is
 * shown, one card per shown notice, and a bottom spacer. The caller supplies two lists: shown
 * holds the filtered notices and notices holds the full set. Having both lets the empty message
 * tell "no notices at all" apart from "none match". The busy, sendingTo, editing and deleting
 * states are handed unchanged to each StaffNoticeItemSurface.
 */
package com.sollelor.juniorcollege.ui.screens.office

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Notes
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.sollelor.juniorcollege.data.local.entity.StaffNoticeEntity
import kotlinx.coroutines.CoroutineScope

/**
 * The shown list is fixed when the object is built, while notices and query are read only when the
 * row lambdas run. A new filter result therefore needs a new instance.
 */
internal class StaffNoticesLazyContent(
    private val shown: List<StaffNoticeEntity>,
    private val query: MutableState<String>,
    private val isAdmin: Boolean,
    private val notices: State<List<StaffNoticeEntity>>,
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val context: Context,
    private val college: State<String>,
    private val sendingTo: MutableState<StaffNoticeEntity?>,
    private val editing: MutableState<StaffNoticeEntity?>,
    private val deleting: MutableState<StaffNoticeEntity?>,
) : Function1<LazyListScope, Unit> {
    override fun invoke(lazyColumn: LazyListScope) {
        lazyColumn.item {
            StaffCommsSection(modifier = Modifier, shape = null, tonalElevation = 0.dp, color = Color.Unspecified, contentColor = Color.Unspecified) {
                Column(Modifier.fillMaxWidth()) {
                    StaffCommsHeader(icon = Icons.AutoMirrored.Filled.Notes, title = "Office notes")
                    Spacer(Modifier.height(6.dp))
                    Text(
                        "Longer messages like an official circular — fancy text (fonts, sizes, underline, strikethrough) " +
                            "and photos. Open one to read it in full, search, WhatsApp text, download a PDF, or share it " +
                            "in the app. Shared WhatsApp text is plain (no font styling) so every app can read it.",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        modifier = Modifier.padding(bottom = 8.dp),
                    )
                }
            }
        }
        // Each keystroke writes straight into query. Any filtering that turns query into shown
        // happens elsewhere and reaches these rows only through a rebuilt instance.
        lazyColumn.item {
            OutlinedTextField(
                value = query.value, onValueChange = { query.value = it },
                singleLine = true, modifier = Modifier.fillMaxWidth(), label = { Text("Search messages") },
            )
        }
        // The empty-state row is added only when the filtered list is empty. It then checks the
        // full list to pick its wording.
        if (shown.isEmpty()) {
            lazyColumn.item {
                Text(
                    if (notices.value.isEmpty()) {
                        if (isAdmin) "No notices yet — tap \"New notice\"." else "No notices yet."
                    } else {
                        "Nothing matches the search."
                    },
                    color = MaterialTheme.colorScheme.outline,
                    modifier = Modifier.padding(top = 12.dp),
                )
            }
        }
        // Rows are keyed by uid so each row's state stays with its notice when filtering changes
        // order or size. Compose's lazy list throws if two shown notices share a uid.
        lazyColumn.items(shown, key = { it.uid }) { n ->
            Card(Modifier.fillMaxWidth()) {
                StaffNoticeItemSurface(
                    n, isAdmin, scope, busy, context, college,
                    sendingTo, editing, deleting,
                )
            }
        }
        // A trailing 80dp spacer keeps the last card from ending flush against the bottom edge of
        // the list.
        lazyColumn.item { Spacer(Modifier.height(80.dp)) }
    }
}
