/*
 * Wraps a status callback as a no-argument click action that always reports PRESENT.
 */
package com.sollelor.juniorcollege.ui.screens.attendance

import com.sollelor.juniorcollege.data.local.entity.AttendanceStatus

internal class AttendanceRowPresentClick(
    private val onMark: (AttendanceStatus) -> Unit,
) : () -> Unit {
    override fun invoke() {
        onMark(AttendanceStatus.PRESENT)
    }
}
