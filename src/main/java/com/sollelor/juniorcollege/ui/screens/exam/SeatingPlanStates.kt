/*
 * Thin readers and writers over Compose MutableState holders for the seating plan screen, plus
 * groupLabel, which names a class and stream pick. Each setter replaces the holder's value, so
 * composables reading that state recompose.
 */
package com.sollelor.juniorcollege.ui.screens.exam

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.sollelor.juniorcollege.data.local.entity.ClassEntity
import com.sollelor.juniorcollege.data.local.entity.ExamRoomEntity
import com.sollelor.juniorcollege.data.local.entity.StreamEntity

// Readers and writers of the seating plan's remembered state, as the handlers beside them call them.

internal fun pickClassId(state: MutableState<Long?>): Long? = state.value
internal fun setPickClassId(state: MutableState<Long?>, value: Long?) { state.value = value }
internal fun pickStreamId(state: MutableState<Long?>): Long? = state.value
internal fun setPickStreamId(state: MutableState<Long?>, value: Long?) { state.value = value }
/**
 * Passing null stores no error text.
 */
internal fun setError(state: MutableState<String?>, value: String?) { state.value = value }
internal fun picks(state: MutableState<List<SeatingGroupPick>>): List<SeatingGroupPick> = state.value
/**
 * The whole list is replaced; callers build the new list themselves.
 */
internal fun setPicks(state: MutableState<List<SeatingGroupPick>>, value: List<SeatingGroupPick>) { state.value = value }
internal fun selectedRoomIds(state: MutableState<Set<Long>>): Set<Long> = state.value
/**
 * The whole set is replaced, so adding or removing a room means passing a new set.
 */
internal fun setSelectedRoomIds(state: MutableState<Set<Long>>, value: Set<Long>) { state.value = value }
internal fun setShowAddRoom(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun setDeleteAsk(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun setEditRoom(state: MutableState<ExamRoomEntity?>, value: ExamRoomEntity?) { state.value = value }
internal fun roomDialogName(state: MutableState<String>): String = state.value
internal fun setRoomDialogName(state: MutableState<String>, value: String) { state.value = value }
/**
 * Capacity is held as the text typed in the dialog, not as a number.
 */
internal fun roomDialogCapacity(state: MutableState<String>): String = state.value
internal fun setRoomDialogCapacity(state: MutableState<String>, value: String) { state.value = value }

/** Class then stream name of a pick; "All active students" when neither is chosen. */
internal fun groupLabel(classes: State<List<ClassEntity>>, streams: State<List<StreamEntity>>, classId: Long?, streamId: Long?): String =
    listOfNotNull(classes.value.firstOrNull { it.id == classId }?.name, streams.value.firstOrNull { it.id == streamId }?.name)
        .joinToString(" ").ifBlank { "All active students" }
