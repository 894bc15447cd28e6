/*
 * Report column for conductCertificate; a null input reads as false.
 */
package com.sollelor.juniorcollege.ui.screens.reports

internal val DocColumnConductCertificate = DocColumn(
    id = "conductCertificate",
    label = "Conduct Cert",
    get = { it != null && it.conductCertificate },
)
