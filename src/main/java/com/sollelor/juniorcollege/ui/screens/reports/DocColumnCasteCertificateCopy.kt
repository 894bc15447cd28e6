/*
 * Report column for casteCertificateCopy; get returns false on null.
 */
package com.sollelor.juniorcollege.ui.screens.reports

internal val DocColumnCasteCertificateCopy = DocColumn(
    id = "casteCertificateCopy",
    label = "Caste Cert",
    get = { it != null && it.casteCertificateCopy },
)
