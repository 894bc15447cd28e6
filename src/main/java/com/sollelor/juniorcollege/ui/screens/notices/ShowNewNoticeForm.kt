/*
 * Callback that opens the notice form for a new notice.
 */
package com.sollelor.juniorcollege.ui.screens.notices

import androidx.compose.runtime.MutableState
import com.sollelor.juniorcollege.data.local.entity.NoticeEntity

private class ShowNewNoticeForm(private val editingState: MutableState<NoticeEntity?>, private val showFormState: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        // Null clears any notice left in the editing state by an earlier edit callback.
        editingState.value = null
        showFormState.value = true
    }
}
