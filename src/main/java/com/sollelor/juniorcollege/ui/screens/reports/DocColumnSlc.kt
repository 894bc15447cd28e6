package com.sollelor.juniorcollege.ui.screens.reports

/**
 * A null entity counts as absent; otherwise the slc flag decides.
 */
internal val DocColumnSlc = DocColumn(
    key = "slc",
    label = "SLC",
    isPresent = { it != null && it.slc },
)
