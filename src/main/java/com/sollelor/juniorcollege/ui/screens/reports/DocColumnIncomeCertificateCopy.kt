/*
 * Report column for incomeCertificateCopy; null input yields false here.
 */
package com.sollelor.juniorcollege.ui.screens.reports

internal val DocColumnIncomeCertificateCopy = DocColumn(
    id = "incomeCertificateCopy",
    label = "Income Cert",
    get = { it != null && it.incomeCertificateCopy },
)
