/*
 * Navigates to the contact log route that Routes builds from the given student id.
 */
package com.sollelor.juniorcollege.ui.screens.students

import androidx.navigation.NavController
import com.sollelor.juniorcollege.ui.nav.Routes

internal fun NavigateToContactLog(navController: NavController, studentId: Long) { navController.navigate(Routes.studentContactLog(studentId)) }
