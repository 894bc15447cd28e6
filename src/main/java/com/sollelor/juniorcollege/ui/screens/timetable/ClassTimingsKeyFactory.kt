/*
 * Each call creates a new, separate mutable state that holds an empty string.
 */
package com.sollelor.juniorcollege.ui.screens.timetable

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

private object ClassTimingsKeyFactory : () -> MutableState<String> {
    override operator fun invoke() = mutableStateOf("")
}
