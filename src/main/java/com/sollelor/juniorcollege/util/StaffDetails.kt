package com.sollelor.juniorcollege.util

import com.sollelor.juniorcollege.data.local.entity.StaffEntity

/**
 * Data-completeness helpers for staff profiles.
 */
object StaffDetails {

    /**
     * Lists which of the "essential biodata" fields are still missing for
     * [m]. The essential set is login, full name (first + last), date of
     * birth, father/husband's name and address.
     *
     * A full name counts as present only when it has at least two words
     * (first and last).
     */
    fun missingFor(m: StaffEntity): List<String> = buildList {
        // Trimming stops edge spaces from adding empty words. A blank name splits to one empty
        // word, so it is reported as missing. "Ana Rao" passes; "Ana" does not.
        if (m.name.trim().split(Regex("\\s+")).size < 2) add("full name")
        if (m.login.isBlank()) add("login username")
        if (m.dob.isBlank()) add("date of birth")
        if (m.fatherName.isBlank()) add("father's / husband's name")
        if (m.address.isBlank()) add("address")
    }

    /**
     * Returns only active, non-deleted staff with at least one gap, ordered by name ignoring case.
     */
    fun missing(staff: List<StaffEntity>): List<Pair<StaffEntity, List<String>>> =
        staff.filter { !it.isDeleted && it.isActive }
            .map { it to missingFor(it) }
            .filter { it.second.isNotEmpty() }
            .sortedBy { it.first.name.lowercase() }
}
