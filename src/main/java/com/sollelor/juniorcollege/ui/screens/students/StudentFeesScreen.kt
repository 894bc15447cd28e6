/*
 * Shows one student's fee summary and payment history. When canUse("fees") allows it, the user can
 * also edit the course fee, record payments, share a receipt as text or PDF, and delete a payment
 * or ask for it to be deleted. StudentFeesScreen builds a StudentFeesViewModel from the
 * application's repositories and collects its student, ui, payments, college and className flows.
 * Each dialog is opened by a local remembered flag and reports back through the view model's
 * saveFee, addPayment or deletePayment. The top-level helpers format rupee amounts, spell whole
 * rupees in crore and lakh words, and build the plain-text receipt.
 */
package com.sollelor.juniorcollege.ui.screens.students

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavController
import com.sollelor.juniorcollege.SollelorApp
import com.sollelor.juniorcollege.data.local.entity.FeePaymentEntity
import com.sollelor.juniorcollege.ui.LocalIsAdmin
import com.sollelor.juniorcollege.ui.canUse
import com.sollelor.juniorcollege.ui.components.DateField
import com.sollelor.juniorcollege.ui.components.AskDeleteDialog
import com.sollelor.juniorcollege.ui.components.EmptyState
import com.sollelor.juniorcollege.ui.theme.sollelorTopBarColors
import com.sollelor.juniorcollege.util.DocPdf
import com.sollelor.juniorcollege.util.FlexibleDate
import com.sollelor.juniorcollege.util.PdfExporter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Draws the fee screen for studentId, or only a bare top bar with a back button when
 * canUse("fees") is false.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun StudentFeesScreen(navController: NavController, studentId: Long) {
    val context = LocalContext.current
    val app = context.applicationContext as SollelorApp
    // viewModel returns the instance already stored for this owner if there is one, so this
    // initializer, and the studentId it captures, runs only on first creation.
    val vm: StudentFeesViewModel = viewModel(factory = viewModelFactory {
        initializer { StudentFeesViewModel(app.studentRepository, app.feeRepository, app.masterRepository, studentId) }
    })
    // Each collectAsState recomposes the screen on a new emission; ui supplies total, dues, paid
    // and balance to the card, both receipt formats and the edit dialog.
    val student by vm.student.collectAsState()
    val ui by vm.ui.collectAsState()
    val payments by vm.payments.collectAsState()
    val college by vm.college.collectAsState()
    val className by vm.className.collectAsState()
    // This flag gates the whole screen and the edit and delete buttons, while realAdmin below only
    // decides how a delete is carried out.
    val isAdmin = canUse("fees")
    // Delete rights for fee receipts: real admins delete directly, others send a delete request.
    val realAdmin = LocalIsAdmin.current
    // Without fee rights only a plain stub is shown.
    if (!isAdmin) {
        // The content lambda is empty and the return below skips the dialog state and everything
        // after it.
        Scaffold(
            topBar = {
                TopAppBar(
                    title = { Text("Fees") },
                    navigationIcon = {
                        IconButton(onClick = { navController.popBackStack() }) { Icon(Icons.Default.ArrowBack, contentDescription = null) }
                    },
                    colors = sollelorTopBarColors()
                )
            }
        ) { }
        return
    }
    // Dialog flags; deletePayment holds the payment whose delete dialog is open, and null means no
    // dialog.
    var showEditFee by remember { mutableStateOf(false) }
    var addPayment by remember { mutableStateOf(false) }
    var deletePayment by remember { mutableStateOf<FeePaymentEntity?>(null) }

    /** PDF fee receipt, shared once written. */
    fun shareReceiptPdf(p: FeePaymentEntity) {
        // DocPdf.feeReceipt yields a uri or null, and the share sheet opens only for a non-null
        // uri. amountWords uses the rounded amount, so 1500.6 becomes 1501, spelled "One Thousand
        // Five Hundred One". college.first and college.second fill the name and address.
        val uri = DocPdf.feeReceipt(
            context,
            DocPdf.FeeReceiptData(
                collegeName = college.first,
                collegeAddress = college.second,
                receiptNo = p.billNo,
                date = FlexibleDate.toDisplay(p.date),
                studentName = student?.studentName ?: "-",
                rollNo = student?.rollNo ?: "",
                className = className,
                amount = plain(p.amount),
                amountWords = rupeesInWords(Math.round(p.amount)),
                note = p.note,
                totalFee = plain(ui.total),
                dues = plain(ui.dues),
                paid = plain(ui.paid),
                balance = plain(ui.balance)
            )
        )
        if (uri != null) PdfExporter.sharePdf(context, uri)
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Fees") },
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }) { Icon(Icons.Default.ArrowBack, contentDescription = null) }
                },
                actions = {
                    if (isAdmin) IconButton(onClick = { showEditFee = true }) { Icon(Icons.Default.Edit, contentDescription = null) }
                },
                colors = sollelorTopBarColors()
            )
        }
    ) { padding ->
        Column(Modifier.padding(padding).fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp)) {
            // The name and roll header appears only once the student has loaded; while it is null
            // the card starts at the top.
            student?.let { s ->
                Text("${s.studentName}  •  Roll ${s.rollNo}", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
                Spacer(Modifier.height(12.dp))
            }
            Card(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(16.dp)) {
                    FeeRow("Total Course Fee", money(ui.total))
                    FeeRow("Dues", money(ui.dues))
                    FeeRow("Total Paid", money(ui.paid), emphasis = true, color = MaterialTheme.colorScheme.primary)
                    // A positive balance, meaning money still owed, is drawn in the error colour;
                    // zero or a negative balance uses the primary colour.
                    FeeRow("Balance", money(ui.balance), emphasis = true, color = if (ui.balance > 0) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary)
                }
            }
            Spacer(Modifier.height(16.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Payment history", modifier = Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
                Button(onClick = { addPayment = true }) { Text("Add payment") }
            }
            Spacer(Modifier.height(8.dp))
            // Payments are listed in the order the view model's flow supplies them.
            if (payments.isEmpty()) EmptyState("No payments recorded yet")
            else payments.forEach { p ->
                Card(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
                    Column(Modifier.padding(12.dp)) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text("Bill ${p.billNo}", modifier = Modifier.weight(1f), fontWeight = FontWeight.Medium)
                            Text(money(p.amount), color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold)
                        }
                        Text("Date: ${FlexibleDate.toDisplay(p.date)}", style = MaterialTheme.typography.bodyMedium)
                        if (!p.note.isNullOrBlank()) Text("Note: ${p.note}", style = MaterialTheme.typography.bodyMedium)
                        Row(Modifier.fillMaxWidth()) {
                            // Sends the plain-text receipt through the system chooser as an
                            // ACTION_SEND text/plain intent.
                            TextButton(onClick = {
                                val text = receiptText(student?.studentName, student?.rollNo, p, ui)
                                context.startActivity(
                                    Intent.createChooser(
                                        Intent(Intent.ACTION_SEND).apply { type = "text/plain"; putExtra(Intent.EXTRA_TEXT, text) },
                                        "Share Receipt"
                                    )
                                )
                            }) { Text("Share") }
                            TextButton(onClick = { shareReceiptPdf(p) }) { Text("PDF receipt") }
                            // Setting deletePayment opens the matching delete dialog drawn after
                            // the Scaffold.
                            if (isAdmin) TextButton(onClick = { deletePayment = p }) { Text("Delete") }
                        }
                    }
                }
            }
            Spacer(Modifier.height(24.dp))
        }
    }

    // The dialogs are composed after the Scaffold so they appear over it; each closes by resetting
    // its own flag.
    if (showEditFee) {
        // The flag is cleared only after vm.saveFee has been called with the parsed values.
        EditFeeDialog(ui.total, ui.dues, onDismiss = { showEditFee = false }, onSave = { t, d -> vm.saveFee(t, d); showEditFee = false })
    }
    if (addPayment) {
        AddPaymentDialog(onDismiss = { addPayment = false }, onAdd = { bill, date, amt, note -> vm.addPayment(bill, date, amt, note); addPayment = false })
    }
    // Users who are not real admins get AskDeleteDialog with the table name, the payment's
    // remoteId and the "fees" section, and its callback clears the selection. Real admins confirm
    // and then delete by local id.
    deletePayment?.let { p ->
        if (!realAdmin) {
            AskDeleteDialog("Fee receipt ${p.billNo} — ${money(p.amount)}", "fee_payments", p.remoteId, "fees") { deletePayment = null }
        } else AlertDialog(
            onDismissRequest = { deletePayment = null },
            confirmButton = { TextButton(onClick = { vm.deletePayment(p.id); deletePayment = null }) { Text("Delete") } },
            dismissButton = { TextButton(onClick = { deletePayment = null }) { Text("Cancel") } },
            title = { Text("Delete receipt?") },
            text = { Text("Delete receipt ${p.billNo} for ${money(p.amount)}?") }
        )
    }
}

/**
 * Places the label on the left and the value on the right. emphasis makes both bold, and
 * Color.Unspecified leaves the value's colour to the text style.
 */
@Composable
private fun FeeRow(label: String, value: String, emphasis: Boolean = false, color: Color = Color.Unspecified) {
    Row(Modifier.fillMaxWidth().padding(vertical = 4.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
        Text(label, fontWeight = if (emphasis) FontWeight.Bold else FontWeight.Normal)
        Text(value, color = color, fontWeight = if (emphasis) FontWeight.Bold else FontWeight.Medium)
    }
}

@Composable
fun EditFeeDialog(currentTotal: Double, currentDues: Double, onDismiss: () -> Unit, onSave: (Double, Double) -> Unit) {
    // A zero value starts as an empty field. Any other value is shown without decimals, so
    // 45000.75 appears as "45001".
    var total by remember { mutableStateOf(if (currentTotal == 0.0) "" else "%.0f".format(currentTotal)) }
    var dues by remember { mutableStateOf(if (currentDues == 0.0) "" else "%.0f".format(currentDues)) }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = {
            onSave(total.toDoubleOrNull() ?: 0.0, dues.toDoubleOrNull() ?: 0.0)
        }) { Text("Save") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
        title = { Text("Course fee") },
        text = {
            Column {
                OutlinedTextField(total, { total = it }, modifier = Modifier.fillMaxWidth(), label = { Text("Total course fee") }, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number), singleLine = true)
                Spacer(Modifier.height(8.dp))
                OutlinedTextField(dues, { dues = it }, modifier = Modifier.fillMaxWidth(), label = { Text("Dues") }, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number), singleLine = true)
            }
        }
    )
}

@Composable
fun AddPaymentDialog(onDismiss: () -> Unit, onAdd: (String, String, Double, String) -> Unit) {
    // Today's date in yyyy-MM-dd form, with Locale.US keeping ASCII digits. It is remembered, so
    // it stays fixed while the dialog is open.
    val today = remember { SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date()) }
    var billNo by remember { mutableStateOf("") }
    var date by remember { mutableStateOf(today) }
    var amount by remember { mutableStateOf("") }
    var note by remember { mutableStateOf("") }
    // Add is enabled only with a non-blank bill number and a positive amount. An amount of "abc",
    // "0" or "-5" disables it.
    val valid = billNo.isNotBlank() && (amount.toDoubleOrNull() ?: 0.0) > 0
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(enabled = valid, onClick = {
            onAdd(billNo, date, amount.toDoubleOrNull() ?: 0.0, note)
        }) { Text("Add") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
        title = { Text("Add payment") },
        text = {
            Column(Modifier.verticalScroll(rememberScrollState())) {
                OutlinedTextField(billNo, { billNo = it }, modifier = Modifier.fillMaxWidth(), label = { Text("Bill no") }, singleLine = true)
                Spacer(Modifier.height(8.dp))
                DateField("Date", date, { date = it }, Modifier.fillMaxWidth())
                Spacer(Modifier.height(8.dp))
                OutlinedTextField(amount, { amount = it }, modifier = Modifier.fillMaxWidth(), label = { Text("Amount") }, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number), singleLine = true)
                Spacer(Modifier.height(8.dp))
                OutlinedTextField(note, { note = it }, modifier = Modifier.fillMaxWidth(), label = { Text("Note") }, singleLine = true)
            }
        }
    )
}

/**
 * Adds the rupee sign, grouping separators from the default locale, and no decimals: 125000.4
 * becomes "₹125,000".
 */
fun money(v: Double): String = "₹" + "%,.0f".format(v)

/** Plain thousands-formatted number (no ₹), used for the PDF receipt rows. */
fun plain(v: Double): String = "%,.0f".format(v)

/**
 * Splits the value into crore (10,000,000), lakh (100,000), thousand and the remainder. For
 * example, 12,345,678 gives 1, 23, 45 and 678, which reads "One Crore Twenty Three Lakh Forty Five
 * Thousand Six Hundred Seventy Eight". Crore, lakh and thousand are each spelled with two().
 */
fun rupeesInWords(value: Long): String {
    // Needed because every group is zero here, and joining an empty parts list would give an empty
    // string.
    if (value == 0L) return "Zero"
    val ones = arrayOf("", "One", "Two", "Three", "Four", "Five", "Six", "Seven", "Eight", "Nine", "Ten", "Eleven",
        "Twelve", "Thirteen", "Fourteen", "Fifteen", "Sixteen", "Seventeen", "Eighteen", "Nineteen")
    val tens = arrayOf("", "", "Twenty", "Thirty", "Forty", "Fifty", "Sixty", "Seventy", "Eighty", "Ninety")
    // Values below 20 are looked up directly. Otherwise the tens word is followed by a ones word
    // when there is one, so 40 gives "Forty" and 47 gives "Forty Seven".
    fun two(x: Int) = if (x < 20) ones[x] else (tens[x / 10] + (if (x % 10 != 0) " " + ones[x % 10] else "")).trim()
    // Adds a hundreds word before the last two digits, so 305 gives "Three Hundred Five" and 300
    // gives "Three Hundred".
    fun three(x: Int): String {
        val h = x / 100; val r = x % 100
        val sb = StringBuilder()
        if (h > 0) sb.append(ones[h]).append(" Hundred")
        if (r > 0) { if (h > 0) sb.append(" "); sb.append(two(r)) }
        return sb.toString()
    }
    var n = value
    val parts = ArrayList<String>()
    // Each step takes the group by division and keeps the remainder for the next, smaller unit.
    val crore = (n / 10_000_000).toInt(); n %= 10_000_000
    val lakh = (n / 100_000).toInt(); n %= 100_000
    val thou = (n / 1_000).toInt(); val rest = (n % 1_000).toInt()
    if (crore > 0) parts += "${two(crore)} Crore"
    if (lakh > 0) parts += "${two(lakh)} Lakh"
    if (thou > 0) parts += "${two(thou)} Thousand"
    // Zero groups are left out, so 100000 gives just "One Lakh".
    if (rest > 0) parts += three(rest)
    return parts.joinToString(" ")
}

/** Plain-text receipt for sharing. */
fun receiptText(name: String?, rollNo: String?, p: FeePaymentEntity, ui: FeesUiState): String = buildString {
    // The heading is fixed text, unlike the PDF, which takes the college name and address from the
    // view model.
    appendLine("EXAMPLE COLLEGE")
    appendLine("Fee Receipt")
    appendLine("")
    appendLine("Receipt No : ${p.billNo}")
    appendLine("Date       : ${FlexibleDate.toDisplay(p.date)}")
    // The roll suffix is added only when rollNo is non-blank. A null name with roll "12" gives "-
    // (Roll 12)".
    appendLine("Student    : ${name ?: "-"}${if (!rollNo.isNullOrBlank()) " (Roll $rollNo)" else ""}")
    appendLine("Amount Paid: ${money(p.amount)}")
    if (!p.note.isNullOrBlank()) appendLine("Note       : ${p.note}")
    appendLine("")
    // The summary totals come from the current ui state when sharing, so every payment's receipt
    // shows the same totals rather than the figures at the time of that payment.
    appendLine("Total Course Fee : ${money(ui.total)}")
    appendLine("Dues             : ${money(ui.dues)}")
    appendLine("Total Paid       : ${money(ui.paid)}")
    appendLine("Balance          : ${money(ui.balance)}")
}
