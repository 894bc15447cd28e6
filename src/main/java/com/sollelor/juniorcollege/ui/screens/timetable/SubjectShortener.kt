package com.sollelor.juniorcollege.ui.screens.timetable

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

/**
 * Maps a word to its short subject form, falling back to its first four characters.
 */
@Composable
internal fun SubjectShortener(): (String) -> CharSequence = remember {
    { w: String -> SUBJECT_SHORT[w.lowercase()] ?: w.take(4) }
}
