/*
 * Groups substitutions by substituteStaffId for Grouping operations such as eachCount;
 * substitutions without a substitute share the null key.
 */
package com.sollelor.juniorcollege.util

import com.sollelor.juniorcollege.data.local.entity.SubstitutionEntity
import kotlin.collections.Grouping

class SubstitutionGrouping(
    private val source: Iterable<SubstitutionEntity>,
) : Grouping<SubstitutionEntity, Long?> {
    override fun keyOf(element: SubstitutionEntity): Long? = element.substituteStaffId
    /**
     * Each call opens a fresh iterator over source.
     */
    override fun sourceIterator(): Iterator<SubstitutionEntity> = source.iterator()
}
