/*
 * Supplies a new stage-filter state that starts at null, with no stage chip selected.
 */
package com.sollelor.juniorcollege.ui.screens.admissions

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal val StatusStateInitializer: () -> MutableState<String?> = { mutableStateOf<String?>(null) }
