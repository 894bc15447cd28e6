package com.sollelor.juniorcollege.util

/**
 * Display text for one form value: the internal "OTHER" sentinel is shown as "Other",
 * anything else as is.
 */
fun AdmissionFormSpecDisplay(it: String): CharSequence = if (it == "OTHER") "Other" else it
