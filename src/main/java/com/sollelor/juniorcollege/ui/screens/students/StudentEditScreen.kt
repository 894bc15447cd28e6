package com.sollelor.juniorcollege.ui.screens.students

import androidx.compose.runtime.Composable
import androidx.navigation.NavController

/** Edits one student's record on the student form; the photo is changed here too. */
@Composable
fun StudentEditScreen(navController: NavController, studentId: Long) {
    StudentFormScreen(navController, studentId)
}
