/*
 * Report column for tenthCertificate; null input gives false here.
 */
package com.sollelor.juniorcollege.ui.screens.reports

internal val DocColumnTenthCertificate = DocColumn(
    id = "tenthCertificate",
    label = "10th Cert",
    get = { it != null && it.tenthCertificate },
)
