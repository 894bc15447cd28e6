/*
 * Keeps a set of names for each category key in private SharedPreferences, so the sets persist
 * across launches. Names are trimmed and lower-cased, so add, remove and lookups ignore case and
 * surrounding spaces.
 */
package com.sollelor.juniorcollege.util

import android.content.Context

/**
 * Master tombstones — a durable, per-category set of master names
 * (trimmed and lower-cased) kept in SharedPreferences.
 */
class MasterTombstones(context: Context) {

    @JvmField
    val prefs = context.getSharedPreferences("sollelor_master_tombstones", Context.MODE_PRIVATE)

    fun add(category: String, name: String) {
        val norm = norm(name)
        if (norm.isEmpty()) return
        // Each call stores a new set. Adding a name that is already there changes nothing, and
        // apply saves in the background.
        prefs.edit().putStringSet(category, names(category) + norm).apply()
    }

    fun remove(category: String, name: String) {
        val norm = norm(name)
        val current = names(category)
        if (norm !in current) return
        prefs.edit().putStringSet(category, current - norm).apply()
    }

    fun names(category: String): Set<String> =
        prefs.getStringSet(category, emptySet())?.toSet() ?: emptySet()

    fun norm(s: String): String = s.trim().lowercase()
}
