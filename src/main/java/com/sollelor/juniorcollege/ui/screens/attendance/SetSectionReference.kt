/*
 * Forwards each nullable id it receives to the held view model's setSection.
 */
package com.sollelor.juniorcollege.ui.screens.attendance

internal class SetSectionReference(
    private val receiver: AttendanceViewModel,
) : (Long?) -> Unit {
    override fun invoke(id: Long?) {
        receiver.setSection(id)
    }
}
