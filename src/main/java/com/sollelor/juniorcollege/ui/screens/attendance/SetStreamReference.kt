/*
 * Forwards each nullable id it receives to the held view model's setStream.
 */
package com.sollelor.juniorcollege.ui.screens.attendance

internal class SetStreamReference(
    private val receiver: AttendanceViewModel,
) : (Long?) -> Unit {
    override fun invoke(id: Long?) {
        receiver.setStream(id)
    }
}
