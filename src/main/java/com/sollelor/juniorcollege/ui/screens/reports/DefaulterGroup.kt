/*
 * Groups defaulter rows under a label with their summed balance.
 */
package com.sollelor.juniorcollege.ui.screens.reports

data class DefaulterGroup(
    val label: String,
    val rows: List<DefaulterRow>,
) {
    val subtotal: Double get() = rows.sumOf { it.balance }
}
