/*
 * Report column for migrationCertificate; get returns false for null.
 */
package com.sollelor.juniorcollege.ui.screens.reports

internal val DocColumnMigrationCertificate = DocColumn(
    id = "migrationCertificate",
    label = "Migration Cert",
    get = { it != null && it.migrationCertificate },
)
