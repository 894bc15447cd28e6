/*
 * Forwards a picked class id, or null to clear the pick, into the class pick state.
 */
package com.sollelor.juniorcollege.ui.screens.exam

import androidx.compose.runtime.MutableState

internal class SetPickClassId(private var pickClassIdState: MutableState<Long?>) : Function1<Long?, Unit> {
  override fun invoke(it: Long?): Unit = setPickClassId(pickClassIdState, it)
}
