/*
 * Serves as a no-argument callback that drops the pending selection and runs the repository call
 * in the supplied coroutine scope, so the caller does not wait for it.
 */
package com.sollelor.juniorcollege.ui.screens.docs

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.sollelor.juniorcollege.SollelorApp
import com.sollelor.juniorcollege.data.repository.SyncRepository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Cancels the chosen certificate with the trimmed reason; on success it bumps `reload`,
// on failure it shows a toast.
class CancelCertificateAction(
    private val scope: CoroutineScope,
    private val cancelling: MutableState<SyncRepository.RegisterEntry?>,
    private val app: SollelorApp,
    private val entry: SyncRepository.RegisterEntry,
    private val reason: MutableState<String>,
    private val reload: MutableState<Int>,
    private val context: Context,
) : () -> Unit {
    override fun invoke() {
        // Cleared before launching, so the selection is gone whether or not the call succeeds.
        cancelling.value = null
        scope.launch {
            // runCatching turns any thrown exception into a failed Result instead of letting it
            // escape the coroutine.
            val result = runCatching {
                app.syncRepository.cancelCertificate(entry.id, reason.value.trim())
            }
            // Only a changed count, e.g. 3 becoming 4, signals readers of reload.
            if (result.isSuccess) reload.value = reload.value + 1
            if (result.isFailure) Toast.makeText(context, "Not cancelled — needs internet", Toast.LENGTH_SHORT).show()
        }
    }
}
