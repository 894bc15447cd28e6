package com.sollelor.juniorcollege.ui.screens.timetable

import com.sollelor.juniorcollege.util.TimetableBuilder

// Copies the plan to the other sections without teachers; the user picks
// teachers per section after copying.
private suspend fun TimetableViewModel.copyPlan(others: List<TtGroup>,
    items: List<TimetableBuilder.Item>) {
    // Saves run one section at a time; if a save throws, later sections are skipped and no message
    // is set.
    others.forEach { o ->
        // Teachers are not carried; only subjects/periods copy.
        timetableRepository.savePlan(o.classId, o.streamId, o.sectionId, items
            .filter { item -> item.subject.isNotBlank() }
            .map { item -> item.copy(teachers = emptyList()) })
    }
    message.value = "Copied (choose teachers for each section separately)"
}
