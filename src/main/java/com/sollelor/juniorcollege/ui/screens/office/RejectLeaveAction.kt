/*
 * A click handler for rejecting a leave request. Each invocation launches RejectLeaveWork in the
 * supplied scope, so the work runs as a coroutine and the click returns without waiting.
 */
package com.sollelor.juniorcollege.ui.screens.office

import android.content.Context
import com.sollelor.juniorcollege.SollelorApp
import com.sollelor.juniorcollege.data.local.entity.LeaveRequestEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class RejectLeaveAction(
    private val scope: CoroutineScope,
    private val entity: LeaveRequestEntity,
    private val app: SollelorApp,
    private val userName: String,
    private val context: Context
) : () -> Unit {
    override fun invoke() {
        scope.launch(block = RejectLeaveWork(entity, app, userName, context))
    }
}
