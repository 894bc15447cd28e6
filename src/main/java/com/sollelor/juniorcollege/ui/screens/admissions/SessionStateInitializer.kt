/*
 * Supplies a new session-filter state that starts at null, which means all sessions.
 */
package com.sollelor.juniorcollege.ui.screens.admissions

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal val SessionStateInitializer: () -> MutableState<String?> = { mutableStateOf<String?>(null) }
