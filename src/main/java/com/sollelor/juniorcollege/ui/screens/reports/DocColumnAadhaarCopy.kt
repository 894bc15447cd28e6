/*
 * Report column for aadhaarCopy; a null input yields false.
 */
package com.sollelor.juniorcollege.ui.screens.reports

internal val DocColumnAadhaarCopy = DocColumn(
    id = "aadhaarCopy",
    label = "Aadhaar Copy",
    get = { it != null && it.aadhaarCopy },
)
