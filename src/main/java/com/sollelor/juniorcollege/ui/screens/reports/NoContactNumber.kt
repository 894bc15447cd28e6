/*
 * Predicate that flags a student only when mobileNo1, mobileNo2 and whatsappNo all fail the blank
 * check, so any one filled number clears it.
 */
package com.sollelor.juniorcollege.ui.screens.reports

import com.sollelor.juniorcollege.data.local.entity.StudentEntity

internal class NoContactNumber(private val model: DataQualityViewModel) : (StudentEntity) -> Boolean {
    override fun invoke(s: StudentEntity) =
        model.blank(s.mobileNo1) && model.blank(s.mobileNo2) && model.blank(s.whatsappNo)
}
