/*
 * A label paired with an ordered list of nullable subject ids.
 */
package com.sollelor.juniorcollege.ui.screens.exam

data class TtRow(
    val label: String,
    val subjectIds: List<Long?>
)
