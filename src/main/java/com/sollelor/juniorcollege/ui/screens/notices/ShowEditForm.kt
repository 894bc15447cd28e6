package com.sollelor.juniorcollege.ui.screens.notices

import androidx.compose.runtime.MutableState

private class ShowEditForm(private val row: NoticeRow, private val editingDelegate: MutableState<Notice?>, private val showFormDelegate: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        // Set the notice before showing the form, so the form opens already holding this row's
        // notice.
        editingDelegate.value = row.notice
        showFormDelegate.value = true
    }
}
