/*
 * Turns a month count since year zero into English text of the form "Month Year".
 */
package com.sollelor.juniorcollege.ui.screens.office

import java.text.DateFormatSymbols
import java.util.Locale

object MonthNameFormatter : (Int) -> String {
    override fun invoke(m: Int): String {
        val months = DateFormatSymbols(Locale.ENGLISH).months
        // January is index 0, so m = 25 gives 25 % 12 = 1, February, and 25 / 12 = 2, printing
        // "February 2".
        return "${months[m % 12]} ${m / 12}"
    }
}
