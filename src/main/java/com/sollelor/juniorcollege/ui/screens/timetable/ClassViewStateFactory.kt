/*
 * Keeps the class view mode as remembered string state, starting at "day"; OpenOneHandler switches
 * it to "one".
 */
package com.sollelor.juniorcollege.ui.screens.timetable

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

@Composable
internal fun ClassViewStateFactory(): MutableState<String> = remember { mutableStateOf("day") }
