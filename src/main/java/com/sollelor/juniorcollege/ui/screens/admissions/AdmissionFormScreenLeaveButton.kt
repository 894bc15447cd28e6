package com.sollelor.juniorcollege.ui.screens.admissions

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

/**
 * Shows a back-arrow button that runs the given leave callback when tapped.
 */
@Composable
internal fun AdmissionFormScreenLeaveButton(leave: () -> Unit) {
    // Keyed on leave, so the same click handler object is kept across recompositions until the
    // callback changes.
    val onClick = remember(leave) { AdmissionFormScreenLeaveAction(leave) }
    IconButton(onClick = onClick) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Leave form") }
}
