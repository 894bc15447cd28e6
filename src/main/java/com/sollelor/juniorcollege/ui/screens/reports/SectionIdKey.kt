/*
 * Maps a section to its id, using -1 for the null "All" entry.
 */
package com.sollelor.juniorcollege.ui.screens.reports

import com.sollelor.juniorcollege.data.local.entity.SectionEntity

object SectionIdKey : (SectionEntity?) -> Long {
    override fun invoke(section: SectionEntity?): Long {
        return section?.id ?: -1L
    }
}
