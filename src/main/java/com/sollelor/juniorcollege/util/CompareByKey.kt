package com.sollelor.juniorcollege.util

import kotlin.comparisons.compareValues

/** Orders map entries by their String key. */
@Suppress("NOTHING_TO_INLINE")
internal inline fun compareByKey(a: Map.Entry<String, *>, b: Map.Entry<String, *>): Int = compareValues(a.key, b.key)
