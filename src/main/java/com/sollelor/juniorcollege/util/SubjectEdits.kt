package com.sollelor.juniorcollege.util

import android.content.Context

/**
 * Students whose subject list was changed on this phone, with the time of the last change, kept
 * in SharedPreferences ("student id" to epoch millis).
 */
object SubjectEdits {

    /** Records that [studentId]'s subjects were just rewritten. */
    fun markChanged(context: Context, studentId: Long) {
        context.applicationContext.getSharedPreferences("sollelor_subject_edits", Context.MODE_PRIVATE)
            .edit().putLong(studentId.toString(), System.currentTimeMillis()).apply()
    }
}
