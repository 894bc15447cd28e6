/*
 * Hides the delete confirmation by setting the shared flag to false.
 */
package com.sollelor.juniorcollege.ui.screens.students

import androidx.compose.runtime.MutableState

internal fun DismissDeleteConfirm(showDeleteConfirm: MutableState<Boolean>) { showDeleteConfirm.value = false }
