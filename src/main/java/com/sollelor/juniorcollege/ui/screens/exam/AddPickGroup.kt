package com.sollelor.juniorcollege.ui.screens.exam

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.sollelor.juniorcollege.data.local.entity.ClassEntity
import com.sollelor.juniorcollege.data.local.entity.StreamEntity

/** Adds the current class/stream pick as a seating group, unless no student matches it. */
internal suspend fun addPickGroup(
  viewModel: SeatingPlanViewModel,
  pickClassIdDelegate: MutableState<Long?>,
  pickStreamIdDelegate: MutableState<Long?>,
  errorDelegate: MutableState<String?>,
  picksDelegate: MutableState<List<SeatingGroupPick>>,
  classesDelegate: State<List<ClassEntity>>,
  streamsDelegate: State<List<StreamEntity>>,
) {
  // The count is stored with the group as a snapshot taken now.
  val count = viewModel.studentsFor(pickClassId(pickClassIdDelegate), pickStreamId(pickStreamIdDelegate)).size
  // A zero-student group is rejected, and the picks stay so the user can change them.
  if (count == 0) {
    setError(errorDelegate, "No active students match that pick")
    return
  }
  setPicks(
    picksDelegate,
    picks(picksDelegate) + SeatingGroupPick(
      classId = pickClassId(pickClassIdDelegate),
      streamId = pickStreamId(pickStreamIdDelegate),
      label = groupLabel(
        classesDelegate,
        streamsDelegate,
        pickClassId(pickClassIdDelegate),
        pickStreamId(pickStreamIdDelegate),
      ),
      count = count,
    ),
  )
  // Picks and error are reset only after a successful add.
  setPickClassId(pickClassIdDelegate, null)
  setPickStreamId(pickStreamIdDelegate, null)
  setError(errorDelegate, null)
}
