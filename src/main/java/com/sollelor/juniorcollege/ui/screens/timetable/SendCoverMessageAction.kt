/*
 * Sends msg to the staff member, trying WhatsApp with their phone number first.
 */
package com.sollelor.juniorcollege.ui.screens.timetable

import android.content.Context
import com.sollelor.juniorcollege.data.local.entity.StaffEntity
import com.sollelor.juniorcollege.util.ContactActions

internal class SendCoverMessageAction(private val context: Context, private val st: StaffEntity, private val msg: String) : () -> Unit {
    override operator fun invoke() {
        // Shares the same text through shareText only when openWhatsApp reports failure.
        if (!ContactActions.openWhatsApp(context, st.phone, msg))
            ContactActions.shareText(context, msg)
    }
}
