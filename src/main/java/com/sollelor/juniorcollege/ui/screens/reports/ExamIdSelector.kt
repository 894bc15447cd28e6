/*
 * Function object that returns an exam entity's id, which may be null.
 */
package com.sollelor.juniorcollege.ui.screens.reports

import com.sollelor.juniorcollege.data.local.entity.ExamEntity

internal object ExamIdSelector : (ExamEntity) -> Long? {
    override fun invoke(exam: ExamEntity): Long? = exam.id
}
