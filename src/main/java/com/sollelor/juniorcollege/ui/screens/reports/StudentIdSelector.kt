/*
 * Selectors that return each row's studentId, so list rows can be keyed by it.
 */
package com.sollelor.juniorcollege.ui.screens.reports

object StudentIdSelector : (AtRiskRow) -> Any? {
    override fun invoke(it: AtRiskRow): Any? = it.studentId
}

internal object ReadinessStudentIdSelector : (ReadinessRow) -> Any? {
    override fun invoke(it: ReadinessRow): Any? = it.studentId
}
