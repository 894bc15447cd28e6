/*
 * Implements () -> Unit so it can be passed wherever a plain click callback is expected. Invoking
 * it only writes this payment into the shared delete-target state.
 */
package com.sollelor.juniorcollege.ui.screens.students

import androidx.compose.runtime.MutableState

import com.sollelor.juniorcollege.data.local.entity.FeePaymentEntity

class SetDeletePaymentTargetAction(
    private val entity: FeePaymentEntity,
    private val deletePaymentTarget: MutableState<FeePaymentEntity?>,
) : () -> Unit {

    /**
     * Only records the payment; ConfirmDeletePaymentAction does the deleting.
     */
    override fun invoke() {
        deletePaymentTarget.value = entity
    }
}
