/*
 * Shows a student's three contact numbers as labelled profile rows, in the order mobile 1, mobile
 * 2, WhatsApp.
 */
package com.sollelor.juniorcollege.ui.screens.students

import androidx.compose.runtime.Composable
import com.sollelor.juniorcollege.data.local.entity.StudentEntity

@Composable internal fun ContactDetailsSection(s: StudentEntity) {
    ProfileRow("Mobile No 1", s.mobileNo1)
    ProfileRow("Mobile No 2", s.mobileNo2)
    ProfileRow("WhatsApp No", s.whatsappNo)
}
