/*
 * Shares an exam's invigilation duties as plain text, as a no-argument callback. The text is a
 * heading line, then one line per duty with its display date, sitting, room and comma-joined
 * staff. Unlike the PDF, it leaves out shortfall counts.
 */
package com.sollelor.juniorcollege.ui.screens.office

import android.content.Context
import com.sollelor.juniorcollege.util.ContactActions
import com.sollelor.juniorcollege.util.FlexibleDate
import com.sollelor.juniorcollege.util.OfficeLogic

internal class InvigilationTextShare(
    private val context: Context,
    private val examName: String,
    private val duties: List<OfficeLogic.Duty>
) : () -> Unit {
    override fun invoke() {
        ContactActions.shareText(
            context,
            "Invigilation duties — $examName\n" + duties.joinToString("\n") {
                "${FlexibleDate.toDisplay(it.date)} sitting ${it.session}, ${it.room}: ${
                    it.staff.joinToString(", ")
                }"
            }
        )
    }
}
