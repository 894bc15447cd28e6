/*
 * Click handler that sets the add-room show flag to true and never resets it.
 */
package com.sollelor.juniorcollege.ui.screens.exam

import androidx.compose.runtime.MutableState

internal class ShowAddRoomOpen(private var showAddRoomState: MutableState<Boolean>) : Function0<Unit> {
  override fun invoke(): Unit = setShowAddRoom(showAddRoomState, true)
}
