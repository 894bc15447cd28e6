package com.sollelor.juniorcollege.ui.theme

import androidx.compose.ui.graphics.Color

/** The college's brand green: the app bar, buttons and "success" figures. */
val sollelorGreen = Color(0xFF1F6B35)
val sollelorGreenContainer = Color(0xFFC4F1C9)
val sollelorOnGreenContainer = Color(0xFF002107)

/** Muted grey-blue for hints and empty-list text. */
val Slate500 = Color(0xFF64748B)

/** Colours that mark a state (on time, late, running class, break, exam) on cards and dots. */
object StatusColors {
    val good = Color(0xFF2E7D32)
    val bad = Color(0xFFC62828)
    val warn = Color(0xFFB45309)
    val breakLine = Color(0xFFF9A825)
    val exam = Color(0xFF6A1B9A)
}
