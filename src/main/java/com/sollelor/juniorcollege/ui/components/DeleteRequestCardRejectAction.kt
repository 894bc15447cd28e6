package com.sollelor.juniorcollege.ui.components

import android.content.Context
import androidx.compose.runtime.MutableState
import com.sollelor.juniorcollege.SollelorApp
import com.sollelor.juniorcollege.data.local.entity.DeleteRequestEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class DeleteRequestCardRejectAction(
    private val entity: DeleteRequestEntity,
    private val scope: CoroutineScope,
    private val busy: MutableState<String?>,
    private val app: SollelorApp,
    private val context: Context,
) : Function0<Unit> {
    override fun invoke() {
        // Marks this request's uid as busy before launching; DeleteRequestCardReject clears it to
        // null once decide returns.
        busy.value = entity.uid
        scope.launch { DeleteRequestCardReject(app, entity, context, busy).invoke() }
    }

}
