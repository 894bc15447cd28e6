/*
 * Renders one leave request as a card body: staff name, date range with day count and leave type,
 * an optional reason, and a coloured status line. Admins also get action buttons: "Arrange cover"
 * on approved leave that has not ended, and Approve/Reject on pending requests. Each click handler
 * is a separate action object built from the navigation controller, scope, app, user name and
 * context this class holds.
 */
package com.sollelor.juniorcollege.ui.screens.office

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.sollelor.juniorcollege.SollelorApp
import com.sollelor.juniorcollege.data.local.entity.LeaveRequestEntity
import com.sollelor.juniorcollege.data.local.entity.LeaveStatus
import com.sollelor.juniorcollege.util.FlexibleDate
import com.sollelor.juniorcollege.util.OfficeLogic
import kotlinx.coroutines.CoroutineScope

internal class LeaveRequestCardContent(
    private val entity: LeaveRequestEntity,
    private val isAdmin: Boolean,
    private val navController: NavController,
    private val scope: CoroutineScope,
    private val app: SollelorApp,
    private val userName: String,
    private val context: Context
) {
    @Composable
    fun ColumnScope.invoke() {
        androidx.compose.foundation.layout.Column(modifier = Modifier.padding(12.dp)) {
            androidx.compose.material3.Text(text = entity.staffName, fontWeight = FontWeight.SemiBold)
            // The day count is the size of what OfficeLogic.leaveDates returns for the range,
            // called with an empty set as its third argument.
            val days = OfficeLogic.leaveDates(entity.fromDate, entity.toDate, emptySet()).size
            val fromText = FlexibleDate.toDisplay(entity.fromDate)
            val toText = FlexibleDate.toDisplay(entity.toDate)
            // Any leaveType other than ML or OTHER, including a blank one, is shown as Casual.
            val type = when (entity.leaveType) { "ML" -> "Medical"; "OTHER" -> "Other"; else -> "Casual" }
            androidx.compose.material3.Text(
                text = "$fromText to $toText · $days working day(s) · $type",
                style = MaterialTheme.typography.bodySmall
            )
            if (entity.reason.isNotBlank()) {
                androidx.compose.material3.Text(entity.reason, style = MaterialTheme.typography.bodySmall)
            }
            // Each suffix is added only when its field is non-blank. For example, with decidedBy
            // blank and appliedBy set, the line is the status label followed by " · applied by …".
            val statusLine = LeaveStatus.label(entity.status) +
                    (if (entity.decidedBy.isNotBlank()) " by ${entity.decidedBy}" else "") +
                    if (entity.appliedBy.isNotBlank()) " · applied by ${entity.appliedBy}" else ""
            // Only APPROVED and REJECTED get their own colours; every other status, PENDING
            // included, uses tertiary.
            val statusColor = when (entity.status) {
                "APPROVED" -> MaterialTheme.colorScheme.primary
                "REJECTED" -> MaterialTheme.colorScheme.error
                else -> MaterialTheme.colorScheme.tertiary
            }
            androidx.compose.material3.Text(
                text = statusLine,
                color = statusColor,
                style = MaterialTheme.typography.bodySmall
            )
            // toDate is compared as a string with todayIso(), and >= keeps the button visible
            // through the last day of leave.
            if (isAdmin && entity.status == "APPROVED" && entity.toDate >= todayIso()) {
                TextButton(
                    onClick = LeaveNavigationAction(entity, navController),
                    content = { androidx.compose.material3.Text("Arrange cover") }
                )
            }
            // Both decision buttons build their handlers from the same scope, app, user name and
            // context.
            if (isAdmin && entity.status == "PENDING") {
                Row {
                    TextButton(
                        onClick = ApproveLeaveAction(scope, entity, app, userName, context),
                        content = { androidx.compose.material3.Text("Approve") }
                    )
                    TextButton(
                        onClick = RejectLeaveAction(scope, entity, app, userName, context),
                        content = { androidx.compose.material3.Text("Reject") }
                    )
                }
            }
        }
    }
}
