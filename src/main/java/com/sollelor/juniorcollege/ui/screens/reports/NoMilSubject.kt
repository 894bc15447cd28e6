package com.sollelor.juniorcollege.ui.screens.reports

import com.sollelor.juniorcollege.data.local.entity.StudentEntity

internal class NoMilSubject(private val subjectsOf: Map<Long, List<String>>) : (StudentEntity) -> Boolean {
    // True when the student has subjects but none of them starts with "MIL".
    override fun invoke(s: StudentEntity): Boolean {
        val subs = subjectsOf[s.id].orEmpty()
        // Trim and ignoreCase let " mil hindi" count; unlisted students never match.
        return subs.isNotEmpty() && subs.none { it.trim().startsWith("MIL", true) }
    }
}
