package com.sollelor.juniorcollege.ui.screens.timetable

import com.sollelor.juniorcollege.util.TimetableBuilder

/** Saves the plan and the built timetable for every group in the preview, then clears the preview. */
suspend fun TimetableViewModel.saveBuilt(
    p: Pair<List<TtGroup>, TimetableBuilder.Result>,
    plansNow: Map<String, List<TimetableBuilder.Item>>
) {
    p.first.forEach { g ->
        plansNow[g.key]?.let { timetableRepository.savePlan(g.classId, g.streamId, g.sectionId, it.filter { i -> i.subject.isNotBlank() }) }
        // A group missing from the result saves an empty cell list.
        timetableRepository.saveBuilt(g.classId, g.streamId, g.sectionId, p.second.cells[g.key].orEmpty().values)
    }
    // Reached only after every save returns; a throwing save keeps the preview.
    preview.value = null
    message.value = "Timetables saved — they reach the other phones and the website at the next sync"
}
