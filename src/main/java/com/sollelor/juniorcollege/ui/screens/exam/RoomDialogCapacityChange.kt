/*
 * Capacity field handler that keeps only digit characters, so typing "4a0" stores "40".
 */
package com.sollelor.juniorcollege.ui.screens.exam

import androidx.compose.runtime.MutableState

internal class RoomDialogCapacityChange(private var capacityState: MutableState<String>) : Function1<String, Unit> {
  override fun invoke(it: String): Unit = setRoomDialogCapacity(capacityState, it.filter { c -> c.isDigit() })
}
