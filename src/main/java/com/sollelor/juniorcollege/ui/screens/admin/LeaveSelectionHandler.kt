/*
 * Applies a chosen leave id to form state: the id is always stored, and when theirLeaves holds a
 * matching leave, its dates, reason and a readable type label fill the other fields.
 */
package com.sollelor.juniorcollege.ui.screens.admin

import androidx.compose.runtime.MutableState

import com.sollelor.juniorcollege.data.local.entity.LeaveRequestEntity

internal class LeaveSelectionHandler(
    private val theirLeaves: List<LeaveRequestEntity>,
    private val leaveIdState: MutableState<Long?>,
    private val leaveFromState: MutableState<String>,
    private val leaveToState: MutableState<String>,
    private val reasonState: MutableState<String>,
    private val leaveTypeState: MutableState<String>
) : (Long?) -> Unit {
    override fun invoke(id: Long?) {
        leaveIdState.value = id
        // An id with no matching leave leaves those other fields unchanged.
        val l = theirLeaves.firstOrNull { it.id == id }
        if (l != null) {
            leaveFromState.value = l.fromDate
            leaveToState.value = l.toDate
            reasonState.value = l.reason
            // Codes other than CL and ML map to plain Leave.
            leaveTypeState.value = when (l.leaveType) {
                "CL" -> "Casual Leave"
                "ML" -> "Medical Leave"
                else -> "Leave"
            }
        }
    }
}
