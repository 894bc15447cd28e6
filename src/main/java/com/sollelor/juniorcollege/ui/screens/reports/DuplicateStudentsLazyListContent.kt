/*
 * Fills a lazy list with duplicate-student groups: it reads the current groups from a Compose
 * State, adds one card per group, then adds a bottom spacer. As a function of LazyListScope, it
 * can be passed wherever list content is expected.
 */
package com.sollelor.juniorcollege.ui.screens.reports

import com.sollelor.juniorcollege.util.DuplicateFinder
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

class DuplicateStudentsLazyListContent(
    val groups: State<List<DuplicateFinder.Group>>,
    val navController: NavController
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        // The state is read once per content build, so all items come from the same snapshot of
        // groups.
        val currentGroups = groups.value
        lazyColumn.itemsIndexed(currentGroups, key = DuplicateStudentsItemKey) { index, group ->
            DuplicateGroupCard(index = index, group = group, navController = navController)
        }
        // This 16dp gap follows the last card and is still added when there are no groups.
        lazyColumn.item { Spacer(modifier = Modifier.height(16.dp)) }
    }
}
