/*
 * Creates a fresh Compose integer state, starting at 6, each time it is invoked.
 */
package com.sollelor.juniorcollege.ui.screens.timetable

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object LimitDayState : (() -> MutableState<Int>) { override fun invoke(): MutableState<Int> = mutableStateOf(6) }
