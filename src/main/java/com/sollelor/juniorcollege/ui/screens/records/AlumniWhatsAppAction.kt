/*
 * Click handler that calls ContactActions.openWhatsApp with the phone and a greeting naming the
 * student. It shows a toast when that call returns false.
 */
package com.sollelor.juniorcollege.ui.screens.records

import android.content.Context
import com.sollelor.juniorcollege.util.ContactActions

internal class AlumniWhatsAppAction(val context: Context, val phone: String, val r: AlumniRow) : () -> Unit {
    override fun invoke() { if (!ContactActions.openWhatsApp(context, phone, "Hello ${r.student.studentName}, greetings from Brightpath College! ")) toast(context, "No valid contact number") }
}
