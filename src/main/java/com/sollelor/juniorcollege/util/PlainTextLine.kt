package com.sollelor.juniorcollege.util

/** Formats one label/value pair as "label: value". */
fun plainTextLine(row: Pair<String, String>): CharSequence {
    val (l, v) = row
    // Values are inserted as is; an empty value yields "label: ".
    return "$l: $v"
}
