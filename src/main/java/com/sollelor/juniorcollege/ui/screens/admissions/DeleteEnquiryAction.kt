/*
 * Builds the delete-confirmation click handler. Nothing runs until the returned lambda is invoked,
 * which launches the deletion in the given scope.
 */
package com.sollelor.juniorcollege.ui.screens.admissions

import androidx.compose.runtime.MutableState
import com.sollelor.juniorcollege.SollelorApp
import com.sollelor.juniorcollege.data.local.entity.EnquiryEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Confirm-dialog action: removes the enquiry entity, hides the dialog, then calls [onDone]. */
internal fun deleteEnquiryAction(
    scope: CoroutineScope,
    app: SollelorApp,
    initial: EnquiryEntity,
    onDone: () -> Unit,
    showDelete: MutableState<Boolean>
): () -> Unit = {
    scope.launch {
        // The dialog is hidden and onDone called only after delete returns.
        app.enquiryRepository.delete(initial)
        showDelete.value = false
        onDone()
    }
}
