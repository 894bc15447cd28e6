/*
 * Creates a fresh Compose string state whose initial value is "teachers".
 */
package com.sollelor.juniorcollege.ui.screens.timetable

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object ReportViewState : (() -> MutableState<String>) { override fun invoke(): MutableState<String> = mutableStateOf("teachers") }
