/*
 * Clears the delete confirmation flag without deleting anything or changing other state.
 */
package com.sollelor.juniorcollege.ui.screens.students

import androidx.compose.runtime.MutableState

private fun DismissDeleteConfirmLast(showDeleteConfirm: MutableState<Boolean>) { showDeleteConfirm.value = false }
