/*
 * Holds the selected teacher id as remembered nullable state, starting at null and kept across
 * recompositions until TeacherSelectHandler writes it.
 */
package com.sollelor.juniorcollege.ui.screens.timetable

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

@Composable
internal fun TeacherIdStateFactory(): MutableState<Long?> = remember { mutableStateOf<Long?>(null) }
