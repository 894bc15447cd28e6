/*
 * Forwards each nullable id it receives to the held view model's setBatch.
 */
package com.sollelor.juniorcollege.ui.screens.attendance

internal class SetBatchReference(
    private val receiver: AttendanceViewModel,
) : (Long?) -> Unit {
    override fun invoke(id: Long?) {
        receiver.setBatch(id)
    }
}
