/*
 * Builds a fee-collection report for a date range and renders it as plain text or CSV. The from
 * and to flows hold the range as yyyy-MM-dd strings, starting at the first of the current month
 * and ending today. load reads receipts from the repository, sums them per day and publishes the
 * result through report, with busy set while it runs. asText and asCsv read the last published
 * report, so both return an empty string until a load has finished.
 */
package com.sollelor.juniorcollege.ui.screens.reports

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sollelor.juniorcollege.data.repository.FeeRepository
import com.sollelor.juniorcollege.util.FlexibleDate
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class FeeCollectionViewModel(private val feeRepository: FeeRepository) : ViewModel() {

    val from = MutableStateFlow(monthStart())  // yyyy-MM-dd
    val to = MutableStateFlow(today())

    private val _report = MutableStateFlow<CollectionReport?>(null)
    val report: StateFlow<CollectionReport?> = _report
    val busy = MutableStateFlow(false)

    private fun today() = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
    fun monthStart(): String {
        // Setting DAY_OF_MONTH to 1 keeps the current month and year, so the 17th becomes the 1st.
        val c = Calendar.getInstance(); c.set(Calendar.DAY_OF_MONTH, 1)
        return SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.time)
    }

    fun load() {
        viewModelScope.launch {
            busy.value = true
            val rows = feeRepository.collectionInRange(from.value, to.value)
            // Receipts of 100 and 250 on one date become a single CollectionDay of 350.
            val byDay = rows.groupBy { it.date }
                .map { (day, list) -> CollectionDay(day, list.sumOf { it.amount }) }
                .sortedBy { it.date }
            _report.value = CollectionReport(from.value, to.value, rows, byDay)
            busy.value = false
        }
    }

    fun asText(): String = buildString {
        // No report loaded yet gives an empty string.
        val r = _report.value ?: return@buildString
        appendLine("NORTHFIELD ACADEMY")
        appendLine("Fee Collection  ${r.from}  to  ${r.to}")
        appendLine()
        appendLine("TOTAL COLLECTED: ${money(r.total)}   (${r.rows.size} receipt(s))")
        appendLine()
        appendLine("Day-wise:")
        r.byDay.forEach { (day, amt) -> appendLine("  ${FlexibleDate.toDisplay(day)} : ${money(amt)}") }
        appendLine()
        appendLine("Receipts:")
        r.rows.forEach {
            appendLine("  ${FlexibleDate.toDisplay(it.date)}  ${it.billNo}  ${it.rollNo} ${it.studentName}  ${money(it.amount)}")
        }
    }

    fun asCsv(): String = buildString {
        val r = _report.value ?: return@buildString
        appendLine("Date,BillNo,RollNo,StudentName,Amount,Note")
        // Date and amount are written as they are, and the text fields go through csvEscape.
        r.rows.forEach { appendLine("${it.date},${csvEscape(it.billNo)},${csvEscape(it.rollNo)},${csvEscape(it.studentName)},${it.amount},${csvEscape(it.note)}") }
        appendLine()
        // The four commas put the total under Amount, and the trailing comma leaves Note empty.
        appendLine("TOTAL,,,,${r.total},")
    }

    /**
     * Quotes the value only when it holds a comma or quote, doubling inner quotes: a"b,c becomes
     * "a""b,c".
     */
    private fun csvEscape(v: String) =
        if (v.contains(',') || v.contains('"')) "\"" + v.replace("\"", "\"\"") + "\"" else v
}
