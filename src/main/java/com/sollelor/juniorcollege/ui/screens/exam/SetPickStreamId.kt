/*
 * Forwards a picked stream id, or null to clear the pick, into the stream pick state.
 */
package com.sollelor.juniorcollege.ui.screens.exam

import androidx.compose.runtime.MutableState

internal class SetPickStreamId(private var pickStreamIdState: MutableState<Long?>) : Function1<Long?, Unit> {
  override fun invoke(it: Long?): Unit = setPickStreamId(pickStreamIdState, it)
}
