package com.sollelor.juniorcollege.ui.screens.reports

object StudentIdSelector : (AtRiskRow) -> Any? {
    /**
     * As a lazy-list key, studentId must be unique among shown rows, since Compose throws on
     * duplicate keys.
     */
    override fun invoke(it: AtRiskRow): Any? = it.studentId
}
