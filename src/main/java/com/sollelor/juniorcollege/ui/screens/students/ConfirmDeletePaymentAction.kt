/*
 * Carries out a pending payment deletion by passing the payment's id to the view model's
 * deletePayment, then resets the shared target to null so no payment stays marked for deletion.
 */
package com.sollelor.juniorcollege.ui.screens.students

import androidx.compose.runtime.MutableState

import com.sollelor.juniorcollege.data.local.entity.FeePaymentEntity

class ConfirmDeletePaymentAction(
    private val viewModel: StudentFeesViewModel,
    private val entity: FeePaymentEntity,
    private val deletePaymentTarget: MutableState<FeePaymentEntity?>,
) : () -> Unit {

    override fun invoke() {
        viewModel.deletePayment(entity.id)
        deletePaymentTarget.value = null
    }
}
