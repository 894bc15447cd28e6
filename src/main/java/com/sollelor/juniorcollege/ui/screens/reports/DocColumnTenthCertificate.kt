package com.sollelor.juniorcollege.ui.screens.reports

/**
 * A null entity counts as absent rather than failing the check.
 */
internal val DocColumnTenthCertificate = DocColumn(
    key = "tenthCertificate",
    label = "10th Cert",
    isPresent = { it != null && it.tenthCertificate },
)
