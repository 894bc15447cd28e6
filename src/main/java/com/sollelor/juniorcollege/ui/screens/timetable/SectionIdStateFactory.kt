/*
 * Keeps the selected section id as remembered non-null Long state starting at 0L, which the class
 * and stream handlers restore.
 */
package com.sollelor.juniorcollege.ui.screens.timetable

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

@Composable
internal fun SectionIdStateFactory(): MutableState<Long> = remember { mutableStateOf(0L) }
