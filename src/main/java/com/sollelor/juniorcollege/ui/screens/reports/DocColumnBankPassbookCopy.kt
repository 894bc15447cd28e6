package com.sollelor.juniorcollege.ui.screens.reports

/**
 * A null entity counts as absent; otherwise bankPassbookCopy decides.
 */
internal val DocColumnBankPassbookCopy = DocColumn(
    key = "bankPassbookCopy",
    label = "Bank Passbook",
    isPresent = { it != null && it.bankPassbookCopy },
)
