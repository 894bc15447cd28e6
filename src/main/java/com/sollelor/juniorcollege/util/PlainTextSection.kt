package com.sollelor.juniorcollege.util

fun plainTextSection(section: Pair<String, List<Pair<String, String>>>): CharSequence {
    val (title, items) = section
    // Title on its own line, then one line per item; no items leaves a trailing newline.
    return title + "\n" + items.joinToString("\n", transform = ::plainTextLine)
}
