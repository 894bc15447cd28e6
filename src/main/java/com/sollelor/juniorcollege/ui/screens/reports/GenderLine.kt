package com.sollelor.juniorcollege.ui.screens.reports

/** One summary line, shown as `label - present/total`. */
data class GenderLine(val label: String, val present: Int, val total: Int) {
    /**
     * For example "Boys - 12/30".
     */
    val text get() = "$label - $present/$total"
}
