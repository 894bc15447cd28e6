package com.sollelor.juniorcollege.ui.screens.timetable

/** A class/stream/section group and how many students it has. */
data class TtGroup(
    val classId: Long,
    val streamId: Long,
    val sectionId: Long,
    val students: Int,
) {
    /**
     * Students are left out, so groups with equal ids share a key whatever their size.
     */
    val key get() = "$classId|$streamId|$sectionId"
}
