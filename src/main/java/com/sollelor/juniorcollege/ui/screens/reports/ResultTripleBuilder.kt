/*
 * Suspending function that packs the list and the ids c and s into a Triple unchanged, the list,
 * class id, stream id shape that FilteredBuild destructures.
 */
package com.sollelor.juniorcollege.ui.screens.reports

import com.sollelor.juniorcollege.data.local.entity.StudentEntity

internal class ResultTripleBuilder : suspend (List<StudentEntity>, Long, Long) -> Triple<List<StudentEntity>, Long, Long> {
    override suspend fun invoke(all: List<StudentEntity>, c: Long, s: Long) = Triple(all, c, s)
}
