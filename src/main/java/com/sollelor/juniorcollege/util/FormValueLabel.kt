package com.sollelor.juniorcollege.util

/**
 * Display text for one form value: the internal "OTHER" sentinel is shown as "Other",
 * anything else as is.
 */
fun formValueLabel(value: String): CharSequence = if (value == "OTHER") "Other" else value
