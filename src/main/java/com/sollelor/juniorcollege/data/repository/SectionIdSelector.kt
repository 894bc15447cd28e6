/*
 * Function object that reads a section entity's id and returns it as a nullable Long.
 */
package com.sollelor.juniorcollege.data.repository

import com.sollelor.juniorcollege.data.local.entity.SectionEntity

object SectionIdSelector : (SectionEntity) -> Long? {
    override fun invoke(it: SectionEntity): Long? = it.id
}
