/*
 * Renders a Cancel text button whose click only sets the shared confirmDeleteId state to null,
 * backing out of a pending permanent delete without deleting anything.
 */
package com.sollelor.juniorcollege.ui.screens.students

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class RecycleBinCancelButton(
    private val confirmDeleteId: MutableState<Long?>,
) {
    @Composable
    operator fun invoke() {
        TextButton(
            onClick = { confirmDeleteId.value = null },
        ) { Text("Cancel") }
    }
}
