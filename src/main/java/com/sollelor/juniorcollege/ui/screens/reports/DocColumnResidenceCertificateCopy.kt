package com.sollelor.juniorcollege.ui.screens.reports

/**
 * A null entity counts as absent; otherwise residenceCertificateCopy decides.
 */
internal val DocColumnResidenceCertificateCopy = DocColumn(
    key = "residenceCertificateCopy",
    label = "Residence Cert",
    isPresent = { it != null && it.residenceCertificateCopy },
)
