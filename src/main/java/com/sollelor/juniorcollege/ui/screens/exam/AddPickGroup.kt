/*
 * Turns the picker's chosen class and stream into a seating group. It counts matching students
 * through the view model and stops with an error when there are none. Otherwise it appends the
 * group, then clears both picks and the error.
 */
package com.sollelor.juniorcollege.ui.screens.exam

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.sollelor.juniorcollege.data.local.entity.ClassEntity
import com.sollelor.juniorcollege.data.local.entity.StreamEntity

/** Adds the current class/stream pick as a seating group, unless no student matches it. */
internal suspend fun addPickGroup(
  viewModel: SeatingPlanViewModel,
  pickClassIdState: MutableState<Long?>,
  pickStreamIdState: MutableState<Long?>,
  errorState: MutableState<String?>,
  picksState: MutableState<List<SeatingGroupPick>>,
  classesState: State<List<ClassEntity>>,
  streamsState: State<List<StreamEntity>>,
) {
  val count = viewModel.studentsFor(pickClassId(pickClassIdState), pickStreamId(pickStreamIdState)).size
  if (count == 0) {
    setError(errorState, "No active students match that pick")
    return
  }
  // The list is replaced by a new one with the group at the end, so picking the same pair twice
  // adds a second group.
  setPicks(
    picksState,
    picks(picksState) + SeatingGroupPick(
      classId = pickClassId(pickClassIdState),
      streamId = pickStreamId(pickStreamIdState),
      label = groupLabel(
        classesState,
        streamsState,
        pickClassId(pickClassIdState),
        pickStreamId(pickStreamIdState),
      ),
      count = count,
    ),
  )
  setPickClassId(pickClassIdState, null)
  setPickStreamId(pickStreamIdState, null)
  setError(errorState, null)
}
