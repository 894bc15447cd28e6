/*
 * Report column for bankPassbookCopy; null input gives false here.
 */
package com.sollelor.juniorcollege.ui.screens.reports

internal val DocColumnBankPassbookCopy = DocColumn(
    id = "bankPassbookCopy",
    label = "Bank Passbook",
    get = { it != null && it.bankPassbookCopy },
)
