/*
 * Shows a close button while the query has text; tapping it sends an empty query to the view
 * model.
 */
package com.sollelor.juniorcollege.ui.screens.exam

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

@Composable
private fun ClearQueryButtonContent(
    query: State<String>,
    viewModel: FormFillupTabViewModel
) {
    // Reading the State here hides the button again once the query is cleared.
    if (query.value.isNotEmpty()) {
        IconButton(onClick = { viewModel.onQueryChange("") }) {
            Icon(Icons.Default.Close, contentDescription = null)
        }
    }
}
