package com.sollelor.juniorcollege.ui.screens.reports

/**
 * A null entity counts as absent; otherwise the aadhaarCopy flag decides.
 */
internal val DocColumnAadhaarCopy = DocColumn(
    key = "aadhaarCopy",
    label = "Aadhaar Copy",
    isPresent = { it != null && it.aadhaarCopy },
)
