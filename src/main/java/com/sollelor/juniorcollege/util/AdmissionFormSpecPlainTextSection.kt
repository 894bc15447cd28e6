package com.sollelor.juniorcollege.util

fun AdmissionFormSpecPlainTextSection(_destruct: Pair<String, List<Pair<String, String>>>): CharSequence {
    val (title, items) = _destruct
    // Title on its own line, then one line per item; no items leaves a trailing newline.
    return title + "\n" + items.joinToString("\n", transform = ::AdmissionFormSpecPlainTextLine)
}
