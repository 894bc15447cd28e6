/*
 * Creates a Compose state that starts at null; being typed Nothing?, it can hold no other value.
 */
package com.sollelor.juniorcollege.ui.screens.timetable

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

private object CoverFreePeriodState : (() -> MutableState<Nothing?>) { override fun invoke(): MutableState<Nothing?> = mutableStateOf(null) }
