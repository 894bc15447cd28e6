/*
 * Dismiss handler that closes the delete confirmation by setting its ask flag back to false.
 */
package com.sollelor.juniorcollege.ui.screens.exam

import androidx.compose.runtime.MutableState

internal class DeleteAskDismiss(private var askState: MutableState<Boolean>) : Function0<Unit> {
  override fun invoke(): Unit = setDeleteAsk(askState, false)
}
