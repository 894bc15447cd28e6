/*
 * Shares the sheet's text through ContactActions.shareText, and does nothing when the sheet is
 * null.
 */
package com.sollelor.juniorcollege.ui.screens.reports

import android.content.Context
import com.sollelor.juniorcollege.util.ContactActions

internal class ShareResultSheetTextAction(
    private val sheet: ResultSheet?,
    private val context: Context,
) : () -> Unit {
    override fun invoke() {
        sheet?.let { ContactActions.shareText(context, sheetText(it)) }
    }
}
