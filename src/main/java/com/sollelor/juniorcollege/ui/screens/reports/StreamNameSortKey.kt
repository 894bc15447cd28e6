/*
 * Sort key that maps a student's streamId to its name, giving an empty string when the map has no
 * entry.
 */
package com.sollelor.juniorcollege.ui.screens.reports

import com.sollelor.juniorcollege.data.local.entity.StudentEntity

private class StreamNameSortKey(private val streamNm: Map<Long?, String>) : (StudentEntity) -> Comparable<*> {
    override fun invoke(it: StudentEntity) = streamNm[it.streamId] ?: ""
}
