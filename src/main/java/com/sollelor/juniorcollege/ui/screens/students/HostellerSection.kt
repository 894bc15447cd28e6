/*
 * Shows whether the student is a hosteller. It adds the block and room row only when isHosteller
 * is true.
 */
package com.sollelor.juniorcollege.ui.screens.students

import androidx.compose.runtime.Composable
import com.sollelor.juniorcollege.data.local.entity.StudentEntity

@Composable internal fun HostellerSection(s: StudentEntity) {
    ProfileRow("Hosteller", if (s.isHosteller) "Yes" else "No")
    if (s.isHosteller) ProfileRow("Block / Room", s.hostelRoom)
}
