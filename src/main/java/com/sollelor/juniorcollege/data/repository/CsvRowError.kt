/*
 * Pairs an import row number with the reason that row failed.
 */
package com.sollelor.juniorcollege.data.repository

data class CsvRowError(val rowNumber: Int, val reason: String)
