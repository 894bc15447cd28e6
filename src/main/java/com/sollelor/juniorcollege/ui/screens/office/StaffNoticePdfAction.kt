/*
 * Has the same callback shape as StaffNoticeAdminPdfAction and forwards the same notice and export
 * inputs to exportPdf, but passes false instead of true as the final argument.
 */
package com.sollelor.juniorcollege.ui.screens.office

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.sollelor.juniorcollege.data.local.entity.StaffNoticeEntity
import kotlinx.coroutines.CoroutineScope

internal class StaffNoticePdfAction(
    private val n: StaffNoticeEntity,
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val context: Context,
    private val college: State<String>,
) : Function0<Unit> {
    override fun invoke() {
        exportPdf(scope, busy, context, college, n, false)
    }
}
