package com.sollelor.juniorcollege.ui.screens.reports

/**
 * A null entity counts as absent; otherwise incomeCertificateCopy decides.
 */
internal val DocColumnIncomeCertificateCopy = DocColumn(
    key = "incomeCertificateCopy",
    label = "Income Cert",
    isPresent = { it != null && it.incomeCertificateCopy },
)
