/*
 * When invoked, stores its notice in the shared sendingTo state, so whatever observes that state
 * sees which notice was picked.
 */
package com.sollelor.juniorcollege.ui.screens.office

import androidx.compose.runtime.MutableState
import com.sollelor.juniorcollege.data.local.entity.StaffNoticeEntity

private class StaffNoticeSendToAction(private val n: StaffNoticeEntity, private val sendingTo: MutableState<StaffNoticeEntity?>) : Function0<Unit> {
    override fun invoke() {
        sendingTo.value = n
    }
}
