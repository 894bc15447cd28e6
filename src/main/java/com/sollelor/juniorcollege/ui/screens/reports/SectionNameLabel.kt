/*
 * Labels a section by its name, showing "All" when the section is null.
 */
package com.sollelor.juniorcollege.ui.screens.reports

import com.sollelor.juniorcollege.data.local.entity.SectionEntity

object SectionNameLabel : (SectionEntity?) -> String {
    override fun invoke(section: SectionEntity?): String {
        return section?.name ?: "All"
    }
}
