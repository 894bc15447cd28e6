/*
 * Dismiss handler for a pending payment deletion: it only resets the shared target to null and
 * never calls the view model, so no payment is deleted.
 */
package com.sollelor.juniorcollege.ui.screens.students

import androidx.compose.runtime.MutableState

import com.sollelor.juniorcollege.data.local.entity.FeePaymentEntity

class CancelDeletePaymentAction(
    private val deletePaymentTarget: MutableState<FeePaymentEntity?>,
) : () -> Unit {

    override fun invoke() {
        deletePaymentTarget.value = null
    }
}
