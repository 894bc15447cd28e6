/*
 * Builds a click handler that, when run, sends the staff member a WhatsApp birthday greeting using
 * their name and phone number.
 */
package com.sollelor.juniorcollege.ui.screens.dashboard

import android.content.Context
import android.widget.Toast
import com.sollelor.juniorcollege.data.local.entity.StaffEntity
import com.sollelor.juniorcollege.util.ContactActions

internal fun BirthdayWishAction(staff: StaffEntity, context: Context): () -> Unit {
    return {
        val msg = "Dear ${staff.name}, wishing you a very Happy Birthday from all of us at Example College! 🎂"
        // If openWhatsApp returns false, the user sees a short toast instead.
        if (!ContactActions.openWhatsApp(context, staff.phone, msg)) {
            Toast.makeText(context, "No valid phone number", Toast.LENGTH_SHORT).show()
        }
    }
}
