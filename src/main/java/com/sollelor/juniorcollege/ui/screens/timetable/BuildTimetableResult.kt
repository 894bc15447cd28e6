/*
 * Turns the chosen class-stream-section groups into builder groups and passes them, with the
 * shared slots, busy windows and seed, to TimetableBuilder.build, with maxPerDay fixed at 2.
 */
package com.sollelor.juniorcollege.ui.screens.timetable

import com.sollelor.juniorcollege.util.TimetableBuilder
import com.sollelor.juniorcollege.util.TimetableClock

internal fun buildTimetableResult(chosen: List<TtGroup>,
    slots: List<com.sollelor.juniorcollege.util.TimetableBuilder.Slot>,
    busy: Map<Long, List<TimetableClock.Window>>,
    familyBusy: Map<String, List<TimetableClock.Window>>,
    seed: Int,
    labels: Map<String, String>,
    plansNow: Map<String, List<TimetableBuilder.Item>>,
    clock: TimetableClock.Clock): com.sollelor.juniorcollege.util.TimetableBuilder.Result {
    return com.sollelor.juniorcollege.util.TimetableBuilder.build(
        chosen.map {
            // Label falls back to the raw key, a missing plan becomes empty, and blank-subject
            // items are dropped; family joins class and stream ids, so class 3 stream 7 gives
            // "3|7" for every section of that pair.
            com.sollelor.juniorcollege.util.TimetableBuilder.Group(
                key = it.key,
                label = labels[it.key] ?: it.key,
                plan = (plansNow[it.key] ?: emptyList())
                    .filter { item -> item.subject.isNotBlank() },
                family = "${it.classId}|${it.streamId}",
                slots = clock.slots(it.classId, it.streamId, it.sectionId)
            )
        },
        slots = slots,
        busy = busy,
        familyBusy = familyBusy,
        maxPerDay = 2,
        seed = seed
    )
}
