package com.sollelor.juniorcollege.data.repository

/** Result of a CSV import: how many rows succeeded and why others failed. */
data class CsvImportSummary(
    val totalRows: Int,
    val successful: Int,
    val failed: Int,
    val errors: List<CsvRowError>,
)
