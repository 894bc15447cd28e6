/*
 * Wraps a leave callback as a function object that just calls it.
 */
package com.sollelor.juniorcollege.ui.screens.admissions

internal class AdmissionFormScreenLeaveAction(private val leave: () -> Unit) : () -> Unit {
    override fun invoke() = leave()
}
