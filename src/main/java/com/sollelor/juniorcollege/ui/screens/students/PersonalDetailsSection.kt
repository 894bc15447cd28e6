/*
 * Shows a student's personal details as labelled profile rows. The birth date passes through
 * FlexibleDate.toDisplay, while gender is shown by its raw name with no display formatter.
 */
package com.sollelor.juniorcollege.ui.screens.students

import androidx.compose.runtime.Composable
import com.sollelor.juniorcollege.data.local.entity.StudentEntity
import com.sollelor.juniorcollege.util.FlexibleDate

@Composable internal fun PersonalDetailsSection(s: StudentEntity) {
    ProfileRow("Roll No", s.rollNo)
    ProfileRow("Father Name", s.fatherName)
    ProfileRow("Mother Name", s.motherName)
    ProfileRow("Date of Birth", FlexibleDate.toDisplay(s.dob))
    ProfileRow("Gender", s.gender.name)
    ProfileRow("Caste", s.caste)
    ProfileRow("Address", s.address)
}
