package com.sollelor.juniorcollege.ui.screens.reports

internal object StudentIdSelector : (ReadinessRow) -> Any? {
    /**
     * Used as a row key, so two rows sharing a studentId get equal keys.
     */
    override fun invoke(it: ReadinessRow): Any? = it.studentId
}
