package com.sollelor.juniorcollege.util

import kotlin.comparisons.compareValues

/** Orders map entries by their String key. */
@Suppress("NOTHING_TO_INLINE")
internal inline fun AdmissionFormSpecMergeJsonComparator(a: Map.Entry<*, *>, b: Map.Entry<*, *>): Int = compareValues(a.key as String, b.key as String)
