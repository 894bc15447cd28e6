/*
 * Wraps TimetableViewModel.setCell in a remembered eight-argument callback, so UI code can write
 * one timetable cell without holding the view model.
 */
package com.sollelor.juniorcollege.ui.screens.timetable

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

/**
 * Keyed on vm, so a new view model gives a new lambda; arguments pass through unchanged, teacher
 * ids before class ids.
 */
@Composable
internal fun SetCellHandler(
    vm: TimetableViewModel
): (Long, Long, Long, Int, Int, String, List<Long>, List<Long>) -> Unit =
    remember(vm) {
        { classId: Long, streamId: Long, sectionId: Long, day: Int, period: Int,
          subject: String, teacherIds: List<Long>, classIds: List<Long> ->
            vm.setCell(
                classId,
                streamId,
                sectionId,
                day,
                period,
                subject,
                teacherIds,
                classIds
            )
        }
    }
