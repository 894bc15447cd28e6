/*
 * Photo progress for the current filter: missing rows, total and with-photo counts.
 */
package com.sollelor.juniorcollege.ui.screens.students

data class PhotoState(
    val missing: List<PhotoRow> = emptyList(),
    val total: Int = 0,
    val withPhoto: Int = 0,
)
