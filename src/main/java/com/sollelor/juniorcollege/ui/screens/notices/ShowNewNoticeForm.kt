package com.sollelor.juniorcollege.ui.screens.notices

import androidx.compose.runtime.MutableState

private class ShowNewNoticeForm(private val editingDelegate: MutableState<Notice?>, private val showFormDelegate: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        // Clear the edited notice before showing the form, so it opens empty rather than holding
        // the last notice edited.
        editingDelegate.value = null
        showFormDelegate.value = true
    }
}
