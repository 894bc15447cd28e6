/*
 * Save handler that gives onSave the trimmed name and the parsed capacity. A digit string beyond
 * Int range, such as 9999999999, also fails to parse and gives 40.
 */
package com.sollelor.juniorcollege.ui.screens.exam

import androidx.compose.runtime.MutableState

internal class RoomDialogSaveClick(private val onSave: (name: String, capacity: Int) -> Unit, private var nameState: MutableState<String>, private var capacityState: MutableState<String>) : Function0<Unit> {
  // An empty or unparsable capacity falls back to 40 seats.
  override fun invoke(): Unit =     onSave(
      roomDialogName(nameState).trim(),
      roomDialogCapacity(capacityState).toIntOrNull() ?: 40,
    )
}
