/*
 * Carries out an administrator's approval of a delete request. It reads the current user name,
 * calls decide with approval set to true and then reports the result.
 * DeleteRequestCardDeleteAction creates it inside a coroutine and passes in the shared busy state.
 */
package com.sollelor.juniorcollege.ui.components

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.sollelor.juniorcollege.SollelorApp
import com.sollelor.juniorcollege.data.local.entity.DeleteRequestEntity
import kotlinx.coroutines.flow.first

internal class DeleteRequestCardDelete(
    private val app: SollelorApp,
    private val entity: DeleteRequestEntity,
    private val context: Context,
    private val busy: MutableState<String?>,
) {
    /**
     * Suspends until decide returns, and records the current user name as the decider, or an empty
     * string if the name is null.
     */
    suspend fun invoke() {
        val ok = app.deleteRequestRepository
            .decide(entity, true, app.sessionManager.userName.first().orEmpty())
        // Passes true to decide, where DeleteRequestCardReject passes false. busy is cleared
        // first, then a toast shows either outcome.
        busy.value = null
        Toast.makeText(
            context,
            if (ok) "Deleted" else "Couldn't reach the cloud — try again when online",
            Toast.LENGTH_LONG,
        ).show()
    }

}
