package com.sollelor.juniorcollege.ui.screens.office

import com.sollelor.juniorcollege.data.local.entity.StudentEntity

/** Class/stream label for a student id, or "" when the id isn't in [byId]. */
class MeritGroupLabel(
    private val byId: Map<Long, StudentEntity>,
    private val cN: Map<Long, String>,
    private val sN: Map<Long, String>,
) : (Long) -> String {
    /**
     * As a (Long) -> String, this can be passed wherever an id-to-label function is expected.
     */
    override fun invoke(id: Long) = byId[id]?.let { label(it.classId, it.streamId, cN, sN) } ?: ""
}
