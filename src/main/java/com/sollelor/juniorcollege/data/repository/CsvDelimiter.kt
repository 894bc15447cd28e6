package com.sollelor.juniorcollege.data.repository

import com.opencsv.CSVParserBuilder
import com.opencsv.CSVReaderBuilder
import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader
import java.io.StringReader
import kotlin.io.readText
import kotlin.io.use

/**
 * Parse CSV input with any of the three common delimiters — comma, tab or
 * semicolon: whichever character occurs most often in the header
 * line wins, and the opencsv parser takes care of quoted fields.
 */
fun readDelimitedRows(input: InputStream): List<Array<String>> {
    // The whole input is read into memory because it is scanned twice, once for the header and
    // once for parsing.
    val text = input.bufferedReader().readText()
    if (text.isBlank()) return emptyList()
    // The first non-blank line decides the delimiter; ties keep the earlier one.
    val header = text.lineSequence().firstOrNull { it.isNotBlank() }.orEmpty()
    // For example, the header "id;name;class" has 0 commas, 0 tabs and 2 semicolons, so ';' is
    // used. A header with none of the three ties at zero and gets a comma.
    val separator =
        listOf(',', '\t', ';').maxByOrNull { delimiter ->
            header.count { it == delimiter }
        } ?: ','
    val parser = CSVParserBuilder().withSeparator(separator).build()
    return CSVReaderBuilder(StringReader(text)).withCSVParser(parser).build().use { it.readAll() }
}
