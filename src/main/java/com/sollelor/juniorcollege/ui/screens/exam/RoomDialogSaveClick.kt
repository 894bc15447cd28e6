package com.sollelor.juniorcollege.ui.screens.exam

import androidx.compose.runtime.MutableState

/**
 * Reads both fields at click time, so the latest typed text is what gets saved.
 */
internal class RoomDialogSaveClick(private val onSave: (name: String, capacity: Int) -> Unit, private var nameDelegate: MutableState<String>, private var capacityDelegate: MutableState<String>) : Function0<Unit> {
  // An empty or unparsable capacity falls back to 40 seats.
  override fun invoke(): Unit =     onSave(
      roomDialogName(nameDelegate).trim(),
      roomDialogCapacity(capacityDelegate).toIntOrNull() ?: 40,
    )
}
