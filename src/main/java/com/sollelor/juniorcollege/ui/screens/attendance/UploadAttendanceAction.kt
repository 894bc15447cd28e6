/*
 * Calls upload on the held attendance view model each time it is invoked.
 */
package com.sollelor.juniorcollege.ui.screens.attendance

internal class UploadAttendanceAction(
    private val viewModel: AttendanceViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.upload()
    }
}
