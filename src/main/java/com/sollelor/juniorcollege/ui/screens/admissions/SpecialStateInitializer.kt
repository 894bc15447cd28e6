/*
 * Supplies a new special-filter state that starts at null, with no special chip selected.
 */
package com.sollelor.juniorcollege.ui.screens.admissions

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal val SpecialStateInitializer: () -> MutableState<String?> = { mutableStateOf<String?>(null) }
