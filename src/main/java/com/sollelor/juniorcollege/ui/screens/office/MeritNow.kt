package com.sollelor.juniorcollege.ui.screens.office

import com.sollelor.juniorcollege.SollelorApp
import com.sollelor.juniorcollege.data.local.entity.ExamEntity
import com.sollelor.juniorcollege.data.local.entity.StudentEntity

/** "Added now" = the per-student percentages for the given exam, computed by [pcts]. */
suspend fun meritNow(exam: ExamEntity, app: SollelorApp, byId: Map<Long, StudentEntity>) =
    pcts(app, byId, exam)
