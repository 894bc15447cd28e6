/*
 * Extracts the nullable id from a leave request, without any lookup or conversion.
 */
package com.sollelor.juniorcollege.ui.screens.admin

import com.sollelor.juniorcollege.data.local.entity.LeaveRequestEntity

internal object LeaveIdSelector : (LeaveRequestEntity) -> Long? {
    override fun invoke(it: LeaveRequestEntity) = it.id
}
