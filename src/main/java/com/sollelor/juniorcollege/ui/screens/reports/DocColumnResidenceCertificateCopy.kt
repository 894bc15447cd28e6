/*
 * Report column for residenceCertificateCopy; get yields false when its input is null.
 */
package com.sollelor.juniorcollege.ui.screens.reports

internal val DocColumnResidenceCertificateCopy = DocColumn(
    id = "residenceCertificateCopy",
    label = "Residence Cert",
    get = { it != null && it.residenceCertificateCopy },
)
