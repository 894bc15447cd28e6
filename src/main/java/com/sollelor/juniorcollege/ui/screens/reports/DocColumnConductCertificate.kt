package com.sollelor.juniorcollege.ui.screens.reports

/**
 * A null entity counts as absent; otherwise the conductCertificate flag decides.
 */
internal val DocColumnConductCertificate = DocColumn(
    key = "conductCertificate",
    label = "Conduct Cert",
    isPresent = { it != null && it.conductCertificate },
)
