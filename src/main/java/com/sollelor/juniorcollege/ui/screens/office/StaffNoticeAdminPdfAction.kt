/*
 * Wraps one notice and its export inputs as a no-argument callback that forwards them to exportPdf
 * with true as the final argument, so a click handler can hold it as a plain lambda.
 */
package com.sollelor.juniorcollege.ui.screens.office

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.sollelor.juniorcollege.data.local.entity.StaffNoticeEntity
import kotlinx.coroutines.CoroutineScope

internal class StaffNoticeAdminPdfAction(
    private val n: StaffNoticeEntity,
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val context: Context,
    private val college: State<String>,
) : Function0<Unit> {
    override fun invoke() {
        exportPdf(scope, busy, context, college, n, true)
    }
}
