package com.sollelor.juniorcollege.ui.screens.dashboard

import android.content.Context
import com.sollelor.juniorcollege.data.local.entity.StaffEntity
import com.sollelor.juniorcollege.util.ContactActions
import com.sollelor.juniorcollege.util.FlexibleDate

/** Opens the dialler with the staff member's number filled in. */
class StaffCallAction(private val st: StaffEntity, private val context: Context) : () -> Unit {
    override fun invoke() {
        ContactActions.dial(context, st.phone)
    }
}

/** True when the staff member's date of birth (any form FlexibleDate reads) falls on [month]-[day] ("MM", "dd"). */
fun StaffEntity.birthdayOn(month: String, day: String): Boolean =
    FlexibleDate.normalizeToIso(dob)?.let { it.substring(5, 7) == month && it.substring(8, 10) == day } ?: false
