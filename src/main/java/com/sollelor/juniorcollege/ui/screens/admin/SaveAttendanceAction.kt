package com.sollelor.juniorcollege.ui.screens.admin

/** Triggers saving the attendance on the given view model. */
class SaveAttendanceAction(
    private val viewModel: StaffAttendanceViewModel,
) : () -> Unit {
    /**
     * As a () -> Unit, this can be passed as any plain callback.
     */
    override fun invoke() {
        viewModel.saveAttendance()
    }
}
