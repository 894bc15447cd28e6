/*
 * Exam sort key: the ISO-normalized date, or "9999" when normalizing gives null, which places such
 * exams after ISO dates.
 */
package com.sollelor.juniorcollege.ui.screens.exam

import com.sollelor.juniorcollege.data.local.entity.ExamEntity
import com.sollelor.juniorcollege.util.FlexibleDate

internal val ExamDateKey: (ExamEntity) -> Comparable<*> = {
    FlexibleDate.normalizeToIso(it.examDate) ?: "9999"
}
