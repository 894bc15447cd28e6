/*
 * Forwards each nullable id it receives to the held view model's setClass.
 */
package com.sollelor.juniorcollege.ui.screens.attendance

internal class SetClassReference(
    private val receiver: AttendanceViewModel,
) : (Long?) -> Unit {
    override fun invoke(id: Long?) {
        receiver.setClass(id)
    }
}
