/*
 * A no-argument callback that only clears the shared cancelling state, dropping the chosen entry
 * without any repository call.
 */
package com.sollelor.juniorcollege.ui.screens.docs

import androidx.compose.runtime.MutableState

import com.sollelor.juniorcollege.data.repository.SyncRepository

class ResetCancellingAction(
    private val cancelling: MutableState<SyncRepository.RegisterEntry?>,
) : () -> Unit {
    override fun invoke() {
        cancelling.value = null
    }
}
