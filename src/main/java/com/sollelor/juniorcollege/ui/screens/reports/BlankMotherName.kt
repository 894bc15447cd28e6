/*
 * Predicate that flags a student whose motherName fails the view model's blank check.
 */
package com.sollelor.juniorcollege.ui.screens.reports

import com.sollelor.juniorcollege.data.local.entity.StudentEntity

internal class BlankMotherName(private val model: DataQualityViewModel) : (StudentEntity) -> Boolean {
    override fun invoke(s: StudentEntity) = model.blank(s.motherName)
}
