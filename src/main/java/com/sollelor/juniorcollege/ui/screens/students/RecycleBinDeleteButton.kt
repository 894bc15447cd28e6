/*
 * Renders the final delete button: a click asks RecycleBinViewModel to delete the item forever,
 * then sets the shared confirmDeleteId to null.
 */
package com.sollelor.juniorcollege.ui.screens.students

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * Each instance acts only on the id it was built with.
 */
internal class RecycleBinDeleteButton(
    private val viewModel: RecycleBinViewModel,
    private val id: Long,
    private val confirmDeleteId: MutableState<Long?>,
) {
    @Composable
    operator fun invoke() {
        TextButton(
            onClick = {
                viewModel.deleteForever(id)
                confirmDeleteId.value = null
            },
        ) { Text("Delete for good") }
    }
}
