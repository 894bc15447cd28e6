package com.sollelor.juniorcollege.ui.screens.office

import com.sollelor.juniorcollege.SollelorApp
import com.sollelor.juniorcollege.data.local.entity.ExamEntity
import com.sollelor.juniorcollege.data.local.entity.StudentEntity

/** "Added before" = the per-student percentages for the previous exam, from the same [pcts] used for the current one. */
suspend fun meritAddedBefore(prev: ExamEntity, app: SollelorApp, byId: Map<Long, StudentEntity>) =
    pcts(app, byId, prev)
