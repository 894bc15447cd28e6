package com.sollelor.juniorcollege.ui.screens.admin

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import com.sollelor.juniorcollege.data.local.entity.StaffEntity
import com.sollelor.juniorcollege.ui.nav.Routes
import com.sollelor.juniorcollege.util.ContactActions

/** The "Inactive" chip only labels the card; tapping it does nothing. */
internal object StaffChipOnClick : () -> Unit {
    override fun invoke() {}
}

/** Opens the dialler with the staff member's number. */
internal class PhoneCallAction(private val context: Context, private val staff: StaffEntity) : () -> Unit {
    override fun invoke() {
        ContactActions.dial(context, staff.phone)
    }
}

/** Opens the staff member's attendance history. */
internal class NavigateToStaffAction(private val navController: NavController, private val staff: StaffEntity) : () -> Unit {
    override fun invoke() {
        navController.navigate(Routes.staffAttendanceHistory(staff.id))
    }
}

/** Opens the form filled with this staff member. */
internal class StaffEditAction(
    private val staff: StaffEntity,
    private val editing: MutableState<StaffEntity?>,
    private val showForm: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        editing.value = staff
        showForm.value = true
    }
}

/** An administrator deletes at once; anyone else is asked for a delete request to the administrator. */
internal class DeleteStaffAction(
    private val realAdmin: Boolean,
    private val viewModel: StaffDirectoryViewModel,
    private val staff: StaffEntity,
    private val askStaff: MutableState<StaffEntity?>,
) : () -> Unit {
    override fun invoke() {
        if (realAdmin) viewModel.delete(staff.id) else askStaff.value = staff
    }
}
