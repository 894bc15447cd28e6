package com.sollelor.juniorcollege.ui.screens.reports

/**
 * A null entity counts as absent; otherwise casteCertificateCopy decides.
 */
internal val DocColumnCasteCertificateCopy = DocColumn(
    key = "casteCertificateCopy",
    label = "Caste Cert",
    isPresent = { it != null && it.casteCertificateCopy },
)
