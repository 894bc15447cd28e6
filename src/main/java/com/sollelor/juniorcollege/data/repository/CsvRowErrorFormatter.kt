/*
 * Formats a CSV row error as one line of text, so row 3 with reason "bad date" gives "Row 3: bad
 * date".
 */
package com.sollelor.juniorcollege.data.repository

object CsvRowErrorFormatter : (CsvRowError) -> CharSequence {
    override fun invoke(it: CsvRowError): CharSequence = "Row ${it.rowNumber}: ${it.reason}"
}
