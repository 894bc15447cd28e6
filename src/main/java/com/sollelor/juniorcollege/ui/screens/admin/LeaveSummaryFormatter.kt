/*
 * Builds a one-line leave label: both dates in display form joined by a dash, then the raw type
 * code in brackets.
 */
package com.sollelor.juniorcollege.ui.screens.admin

import com.sollelor.juniorcollege.data.local.entity.LeaveRequestEntity
import com.sollelor.juniorcollege.util.FlexibleDate

internal object LeaveSummaryFormatter : (LeaveRequestEntity) -> String {
    override fun invoke(it: LeaveRequestEntity) =
        "${FlexibleDate.toDisplay(it.fromDate)} – ${FlexibleDate.toDisplay(it.toDate)} (${it.leaveType})"
}
