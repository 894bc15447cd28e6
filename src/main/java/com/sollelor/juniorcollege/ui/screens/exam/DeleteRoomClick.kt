/*
 * Click handler for deleting one room. The room and admin flag are fixed when it is built, so each
 * room row needs its own instance.
 */
package com.sollelor.juniorcollege.ui.screens.exam

import androidx.compose.runtime.MutableState
import com.sollelor.juniorcollege.data.local.entity.ExamRoomEntity

internal class DeleteRoomClick(
  private val realAdmin: Boolean,
  private val viewModel: SeatingPlanViewModel,
  private val room: ExamRoomEntity,
  private var askState: MutableState<Boolean>,
) : Function0<Unit> {
  // Admins delete at once; everyone else is asked first.
  override fun invoke(): Unit = if (realAdmin) viewModel.deleteRoom(room) else setDeleteAsk(askState, true)
}
