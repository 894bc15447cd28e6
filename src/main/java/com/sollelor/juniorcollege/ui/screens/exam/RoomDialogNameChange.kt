/*
 * Name field handler that stores the typed text unchanged and leaves trimming to the save handler.
 */
package com.sollelor.juniorcollege.ui.screens.exam

import androidx.compose.runtime.MutableState

internal class RoomDialogNameChange(private var nameState: MutableState<String>) : Function1<String, Unit> {
  override fun invoke(it: String): Unit = setRoomDialogName(nameState, it)
}
