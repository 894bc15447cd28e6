/*
 * Report column for slc; a null input reads as false.
 */
package com.sollelor.juniorcollege.ui.screens.reports

internal val DocColumnSlc = DocColumn(
    id = "slc",
    label = "SLC",
    get = { it != null && it.slc },
)
