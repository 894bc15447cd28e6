package com.sollelor.juniorcollege.ui.screens.reports

/**
 * A null entity counts as absent; otherwise the migrationCertificate flag decides.
 */
internal val DocColumnMigrationCertificate = DocColumn(
    key = "migrationCertificate",
    label = "Migration Cert",
    isPresent = { it != null && it.migrationCertificate },
)
