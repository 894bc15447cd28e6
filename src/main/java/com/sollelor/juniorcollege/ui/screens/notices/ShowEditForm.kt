/*
 * Callback that opens the notice form to edit this row's notice.
 */
package com.sollelor.juniorcollege.ui.screens.notices

import androidx.compose.runtime.MutableState
import com.sollelor.juniorcollege.data.local.entity.NoticeEntity

private class ShowEditForm(private val row: NoticeRow, private val editingState: MutableState<NoticeEntity?>, private val showFormState: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        // A non-null editing value sets this apart from the new-notice callback, which stores
        // null.
        editingState.value = row.notice
        showFormState.value = true
    }
}
