/*
 * Shows a student's academic details as labelled rows in a fixed order. The first five rows come
 * from the AcademicNames state and the rest from StudentEntity fields, with the joining date and
 * status formatted for display.
 */
package com.sollelor.juniorcollege.ui.screens.students

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.sollelor.juniorcollege.data.local.entity.StudentEntity
import com.sollelor.juniorcollege.data.local.entity.displayName
import com.sollelor.juniorcollege.util.FlexibleDate

@Composable internal fun AcademicDetailsSection(s: StudentEntity, academicNames: State<AcademicNames>) {
    // The five name rows read academicNames.value during composition, so they recompose whenever
    // that state changes.
    ProfileRow("Course", academicNames.value.course)
    ProfileRow("Stream", academicNames.value.stream)
    ProfileRow("Class", academicNames.value.className)
    ProfileRow("Batch", academicNames.value.batch)
    ProfileRow("Section", academicNames.value.section)
    ProfileRow("Board", s.boardName)
    ProfileRow("UDISE Code", s.udiseCode)
    ProfileRow("PEN Number", s.penNo)
    ProfileRow("APAAR ID", s.apaarId)
    ProfileRow3("ADN 1", s.adn1, "ADN 2", s.adn2, "ADN 3", s.adn3)
    ProfileRow("Date of Joining", FlexibleDate.toDisplay(s.dateOfJoining))
    ProfileRow("Status", s.status.displayName())
}
