/*
 * Singleton function that maps a section entity to its nullable id.
 */
package com.sollelor.juniorcollege.ui.screens.attendance

import com.sollelor.juniorcollege.data.local.entity.SectionEntity

internal object SectionIdSelector : (SectionEntity) -> Long? {
    override fun invoke(it: SectionEntity): Long? = it.id
}
