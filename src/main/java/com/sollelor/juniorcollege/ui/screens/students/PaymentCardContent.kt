package com.sollelor.juniorcollege.ui.screens.students

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.Share
import androidx.compose.material.icons.outlined.Visibility
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.sollelor.juniorcollege.data.local.entity.FeePaymentEntity
import com.sollelor.juniorcollege.data.local.entity.StudentEntity
import com.sollelor.juniorcollege.util.FlexibleDate

/**
 * One payment row. Deleting takes two steps: the delete button only stores the payment in
 * deletePaymentTarget, and ConfirmDeletePaymentAction or CancelDeletePaymentAction settles it
 * later.
 */
class PaymentCardContent(
    private val entity: FeePaymentEntity,
    private val isAdmin: Boolean,
    private val context: Context,
    private val college: State<com.sollelor.juniorcollege.data.local.entity.CollegeDetailsEntity?>,
    private val student: State<StudentEntity?>,
    private val className: State<String?>,
    private val ui: State<StudentFeesUiState>,
    private val deletePaymentTarget: MutableState<FeePaymentEntity?>,
) {
    @Composable
    fun ColumnScope.invoke() {
        Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) gives this column the width left over by the amount and icons, so a long
            // note does not push the buttons off the row.
            Column(modifier = Modifier.weight(1f)) {
                Text("Bill ${entity.billNo}", fontWeight = FontWeight.SemiBold)
                Text(FlexibleDate.toDisplay(entity.date), style = MaterialTheme.typography.bodySmall)
                // Whitespace-only notes count as absent and add no line.
                if (entity.note.isNotBlank()) {
                    Text(entity.note, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.outline)
                }
            }
            Text(money(entity.amount), fontWeight = FontWeight.Bold)
            IconButton(onClick = ShowReceiptAction(entity, context, college, student, className, ui)) {
                Icon(Icons.Outlined.Visibility, contentDescription = "View receipt")
            }
            IconButton(onClick = ShareReceiptAction(context, entity, student, ui)) {
                Icon(Icons.Outlined.Share, contentDescription = "Share receipt")
            }
            // Non-admins get no delete button, so this row never sets a delete target for them.
            if (isAdmin) {
                // Keyed on entity, so recompositions reuse the action and a different payment gets
                // a new one.
                val onDelete = remember(entity) { SetDeletePaymentTargetAction(entity, deletePaymentTarget) }
                IconButton(onClick = onDelete) {
                    Icon(Icons.Outlined.Delete, contentDescription = "Delete")
                }
            }
        }
    }
}
