/*
 * Checkbox handler that adds its room's id to the selected set when checked and removes it when
 * unchecked. Because a set is used, checking twice or unchecking twice changes nothing.
 */
package com.sollelor.juniorcollege.ui.screens.exam

import androidx.compose.runtime.MutableState
import com.sollelor.juniorcollege.data.local.entity.ExamRoomEntity

internal class RoomCheckedChange(private val room: ExamRoomEntity, private var selectedRoomIdsState: MutableState<Set<Long>>) : Function1<Boolean, Unit> {
  override fun invoke(checked: Boolean): Unit =     setSelectedRoomIds(
      selectedRoomIdsState,
      if (checked) selectedRoomIds(selectedRoomIdsState) + room.id else selectedRoomIds(selectedRoomIdsState) - room.id,
    )
}
