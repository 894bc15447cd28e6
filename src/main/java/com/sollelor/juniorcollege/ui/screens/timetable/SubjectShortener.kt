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

/** Short forms of the usual junior-college subjects, keyed by the lower-cased word. */
private val SUBJECT_SHORT = mapOf(
    "physics" to "Phy", "chemistry" to "Chem", "mathematics" to "Math", "maths" to "Math",
    "biology" to "Bio", "botany" to "Bot", "zoology" to "Zoo", "english" to "Eng",
    "accountancy" to "Acc", "economics" to "Eco", "business" to "Bus", "statistics" to "Stat",
    "computer" to "Comp", "information" to "IT", "geography" to "Geo", "history" to "Hist",
    "political" to "Pol", "environmental" to "EVS", "education" to "Edu", "remedial" to "Rem",
    "writing" to "Writ",
)
