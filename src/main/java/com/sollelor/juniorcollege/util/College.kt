package com.sollelor.juniorcollege.util

// Defaults that seed first-run data.

/** Pipe-separated courses, each optionally followed by ':' and its branches. */
const val DEFAULT_COURSES_SEED = "Paramedical:DMLT"
/** Pipe-separated class list. */
const val DEFAULT_CLASSES_SEED = "1st Year|2nd Year"
/** Pipe-separated sections. */
const val DEFAULT_SECTIONS_SEED = ""

/** Seeds for first-run data. */
object College {
    val seedCourses = parseCourses(DEFAULT_COURSES_SEED)
    val seedClasses = parseList(DEFAULT_CLASSES_SEED)
    val seedSections = parseList(DEFAULT_SECTIONS_SEED)

    /** Parses a pipe-separated seed into trimmed, non-empty items. */
    internal fun parseList(v: String): List<String> =
        v.split('|').map { it.trim() }.filter { it.isNotEmpty() }

    /** Parses a course seed into (course, branches) pairs, skipping entries with no course name. */
    internal fun parseCourses(v: String): List<Pair<String, List<String>>> =
        v.split('|').mapNotNull { part ->
            val course = part.substringBefore(':').trim()
            if (course.isEmpty()) null else course to parseList(part.substringAfter(':', ""))
        }
}
