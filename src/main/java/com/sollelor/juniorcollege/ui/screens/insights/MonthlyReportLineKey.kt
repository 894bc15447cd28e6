/*
 * Keys each report line by its student's id for stable identity.
 */
package com.sollelor.juniorcollege.ui.screens.insights

internal val MonthlyReportLineKey: (ReportLine) -> Any = { it.student.id }
