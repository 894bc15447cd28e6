/*
 * Click handler that tries to dial the number and shows a toast when ContactActions.dial returns
 * false.
 */
package com.sollelor.juniorcollege.ui.screens.records

import android.content.Context
import com.sollelor.juniorcollege.util.ContactActions

internal class AlumniDialAction(val context: Context, val phone: String) : () -> Unit {
    override fun invoke() { if (!ContactActions.dial(context, phone)) toast(context, "No valid contact number") }
}
