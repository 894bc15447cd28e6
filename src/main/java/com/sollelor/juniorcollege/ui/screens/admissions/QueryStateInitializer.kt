/*
 * Supplies a new, empty MutableState for the search text on each call.
 */
package com.sollelor.juniorcollege.ui.screens.admissions

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal val QueryStateInitializer: () -> MutableState<String> = { mutableStateOf("") }
