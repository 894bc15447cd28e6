/*
 * Singleton function that maps a section entity to its name text.
 */
package com.sollelor.juniorcollege.ui.screens.attendance

import com.sollelor.juniorcollege.data.local.entity.SectionEntity

internal object SectionNameSelector : (SectionEntity) -> String {
    override fun invoke(it: SectionEntity): String = it.name
}
