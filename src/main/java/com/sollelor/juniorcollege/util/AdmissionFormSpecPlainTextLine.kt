package com.sollelor.juniorcollege.util

/** Formats one label/value pair as "label: value". */
fun AdmissionFormSpecPlainTextLine(_destruct: Pair<String, String>): CharSequence {
    val (l, v) = _destruct
    // Values are inserted as is; an empty value yields "label: ".
    return "$l: $v"
}
