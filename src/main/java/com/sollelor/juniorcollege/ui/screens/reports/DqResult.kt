/*
 * Bundles DqGroup and DqStudent lists with an integer count named checked.
 */
package com.sollelor.juniorcollege.ui.screens.reports

data class DqResult(
    val groups: List<DqGroup>,
    val students: List<DqStudent>,
    val checked: Int,
)
