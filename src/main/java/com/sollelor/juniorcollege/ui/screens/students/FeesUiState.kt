/*
 * Fee totals with a derived balance: total plus dues, minus paid.
 */
package com.sollelor.juniorcollege.ui.screens.students

data class FeesUiState(
    val total: Double = 0.0,
    val dues: Double = 0.0,
    val paid: Double = 0.0
) {
    val balance: Double get() = total + dues - paid
}
