/*
 * Carries out an administrator's rejection of a delete request by calling decide with false and
 * the current user name. It then clears busy. Unlike approval, success shows no toast.
 */
package com.sollelor.juniorcollege.ui.components

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.sollelor.juniorcollege.SollelorApp
import com.sollelor.juniorcollege.data.local.entity.DeleteRequestEntity
import kotlinx.coroutines.flow.first

internal class DeleteRequestCardReject(
    private val app: SollelorApp,
    private val entity: DeleteRequestEntity,
    private val context: Context,
    private val busy: MutableState<String?>,
) {
    suspend fun invoke() {
        val ok = app.deleteRequestRepository
            .decide(entity, false, app.sessionManager.userName.first().orEmpty())
        // busy is cleared whatever decide returns, so the buttons come back after a failed attempt
        // as well.
        busy.value = null
        if (!ok) Toast.makeText(context, "Couldn't reach the cloud — try again", Toast.LENGTH_LONG).show()
    }

}
