package com.sollelor.juniorcollege.ui.screens.reports

import com.sollelor.juniorcollege.data.local.entity.ContactLogEntity

/** A follow-up row joined with its student for display. */
data class FollowUpRow(
    val entry: ContactLogEntity,
    val name: String,
    val rollNo: String,
    val phone: String,
)
