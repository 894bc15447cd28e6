package com.sollelor.juniorcollege.data.repository

/**
 * Files a user-written problem report; the first line (up to 200 chars) becomes the title.
 */
internal suspend fun SyncRepository.reportFromUser(text: String): Boolean { val t = text.trim()
    // Blank or whitespace-only text files no report and returns false.
    return if (t.isEmpty()) false
    else reportProblem("USER", t.lineSequence().first().take(200), t) }
