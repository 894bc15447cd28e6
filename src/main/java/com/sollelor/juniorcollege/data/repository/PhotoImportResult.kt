/*
 * Holds the result of one photo import.
 */
package com.sollelor.juniorcollege.data.repository

data class PhotoImportResult(val total: Int, val matched: Int, val unmatched: List<String>)
