/*
 * Click handler that stores its fixed room in the nullable edit-room state. Each call writes the
 * same room.
 */
package com.sollelor.juniorcollege.ui.screens.exam

import androidx.compose.runtime.MutableState
import com.sollelor.juniorcollege.data.local.entity.ExamRoomEntity

internal class EditRoomClick(private val room: ExamRoomEntity, private var editRoomState: MutableState<ExamRoomEntity?>) : Function0<Unit> {
  override fun invoke(): Unit = setEditRoom(editRoomState, room)
}
