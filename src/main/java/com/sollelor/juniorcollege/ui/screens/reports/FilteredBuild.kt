package com.sollelor.juniorcollege.ui.screens.reports

import com.sollelor.juniorcollege.data.local.entity.StudentEntity

internal class FilteredBuild(private val model: DataQualityViewModel) {
    /**
     * Both filters apply together; class 3 with stream 0 keeps all of class 3.
     */
    suspend operator fun invoke(triple: Triple<List<StudentEntity>, Long, Long>) = run {
        val (all, c, s) = triple
        // A class or stream id of 0 means no filter on that field.
        model.build(all.filter { (c == 0L || it.classId == c) && (s == 0L || it.streamId == s) })
    }
}
