package com.sollelor.juniorcollege.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object FlexibleDate {

    /** The app's one consistent display format everywhere. */
    fun display(date: Date): String {
        // A new formatter is made on each call. Locale.ENGLISH keeps month names such as Jul
        // whatever the device language: 19 July 2026 becomes 19-Jul-2026.
        val fmt = SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH)
        return fmt.format(date)
    }

    fun todayDisplay(): String = display(Date())

    // Tried in order; first match wins. d/M/yyyy also catches the
    // single-digit day/month form (19/7/2026).
    private val PATTERNS = listOf(
        "dd-MMM-yyyy", "d-MMM-yyyy",
        "dd-MM-yyyy", "dd/MM/yyyy", "d/M/yyyy", "M/d/yyyy",
        "dd MMM yyyy", "d MMM yyyy", "dd MMMM yyyy", "d MMMM yyyy",
        "dd.MM.yyyy",
    )

    private val ISO_REGEX = Regex("\\d{4}-\\d{2}-\\d{2}")

    private val FOUR_DIGIT_YEAR = Regex("\\d{4}")

    /**
     * Normalize user-typed date text to canonical ISO `yyyy-MM-dd` for storage.
     * Already-ISO input passes through; returns null if it can't be parsed.
     */
    fun normalizeToIso(raw: String): String? {
        val text = raw.trim()
        if (text.isEmpty()) return null
        // ISO-shaped text is parsed strictly and returned as-is when it is a real date.
        if (ISO_REGEX.matches(text)) {
            return try {
                SimpleDateFormat("yyyy-MM-dd", Locale.US).apply { isLenient = false }.parse(text)?.let { text }
            } catch (e: Exception) { null }
        }
        // Every pattern expects a four-digit year; a shorter year would be read literally.
        if (!FOUR_DIGIT_YEAR.containsMatchIn(text)) return null
        for (p in PATTERNS) {
            try {
                // Non-lenient parsing rejects 31-02-2026 instead of rolling it into March.
                val fmt = SimpleDateFormat(p, Locale.ENGLISH).apply { isLenient = false }
                // The first pattern that parses wins. Because d/M/yyyy comes before M/d/yyyy,
                // 03/04/2026 is read as 3 April, and the month-first form is reached only when the
                // day is over 12, as in 7/19/2026.
                val d = fmt.parse(text) ?: continue
                // Locale.US gives ASCII digits in the stored value.
                return SimpleDateFormat("yyyy-MM-dd", Locale.US).format(d)
            } catch (e: Exception) { /* try next pattern */ }
        }
        return null
    }

    /**
     * Convert a stored date (ISO `yyyy-MM-dd` or any text one of the known
     * patterns can parse) into the one consistent display format.
     * Unparseable text is returned unchanged.
     */
    fun toDisplay(raw: String): String {
        val text = raw.trim()
        if (text.isEmpty()) return text
        if (ISO_REGEX.matches(text)) {
            return try {
                // The ISO text is parsed strictly, so an impossible date such as 2026-02-30 is
                // returned unchanged.
                val fmt = SimpleDateFormat("yyyy-MM-dd", Locale.US).apply { isLenient = false }
                fmt.parse(text)?.let { display(it) } ?: text
            } catch (e: Exception) { text }
        }
        val iso = normalizeToIso(text) ?: return text
        // The recursion is one level deep. normalizeToIso returns yyyy-MM-dd text, which takes the
        // ISO branch above.
        return toDisplay(iso)
    }
}
