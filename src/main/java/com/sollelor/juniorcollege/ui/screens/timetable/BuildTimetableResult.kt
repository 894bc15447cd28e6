package com.sollelor.juniorcollege.ui.screens.timetable

import com.sollelor.juniorcollege.util.TimetableBuilder
import com.sollelor.juniorcollege.util.TimetableClock

private fun buildTimetableResult(chosen: List<TtGroup>,
    slots: List<com.sollelor.juniorcollege.util.TimetableBuilder.Slot>,
    busy: java.util.HashMap<String, HashSet<Int>>,
    familyBusy: java.util.HashMap<String, HashSet<Int>>,
    seed: Int,
    labels: Map<String, String>,
    plansNow: Map<String, List<TimetableBuilder.Item>>,
    clock: TimetableClock.Clock): com.sollelor.juniorcollege.util.TimetableBuilder.BuildResult {
    return com.sollelor.juniorcollege.util.TimetableBuilder.build(
        chosen.map {
            com.sollelor.juniorcollege.util.TimetableBuilder.Group(
                key = it.key,
                label = labels[it.key] ?: it.key,
                items = (plansNow[it.key] ?: emptyList())
                    .filter { it2 -> it2.subject.isNotBlank() },
                family = "${it.classId}|${it.streamId}",
                slots = clock.slots(it.classId, it.streamId, it.sectionId)
            )
        },
        extraSlots = slots,
        externalBusy = busy,
        externalFamilyBusy = familyBusy,
        maxPerDay = 2,
        seed = seed
    )
}
