package com.sollelor.juniorcollege.ui.screens.students

import com.sollelor.juniorcollege.data.local.entity.BatchEntity
import com.sollelor.juniorcollege.data.local.entity.ClassEntity
import com.sollelor.juniorcollege.data.local.entity.CourseEntity
import com.sollelor.juniorcollege.data.local.entity.SectionEntity
import com.sollelor.juniorcollege.data.local.entity.StreamEntity

/** Master dropdown lists. */
data class MasterLookups(
    val courses: List<CourseEntity>,
    val streams: List<StreamEntity>,
    val classes: List<ClassEntity>,
    val batches: List<BatchEntity>,
    val sections: List<SectionEntity>
)
