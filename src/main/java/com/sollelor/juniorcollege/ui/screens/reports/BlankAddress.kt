/*
 * Predicate that flags a student whose address fails the view model's blank check.
 */
package com.sollelor.juniorcollege.ui.screens.reports

import com.sollelor.juniorcollege.data.local.entity.StudentEntity

internal class BlankAddress(private val model: DataQualityViewModel) : (StudentEntity) -> Boolean {
    override fun invoke(s: StudentEntity) = model.blank(s.address)
}
