/*
 * Runs CSV imports, template writes and exports for the import screen, each in its own coroutine
 * on viewModelScope against one of six repositories. Imports go through runImport, which raises
 * busy, records a label, clears the old summary, awaits the repository call and publishes its
 * result. Template and export calls touch none of these flows. Photo import converts its result
 * into the same summary shape, so the screen reads every import outcome the same way.
 */
package com.sollelor.juniorcollege.ui.screens.csv

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sollelor.juniorcollege.data.repository.CsvImportSummary
import com.sollelor.juniorcollege.data.repository.CsvRepository
import com.sollelor.juniorcollege.data.repository.CsvRowError
import com.sollelor.juniorcollege.data.repository.DocumentsCsvRepository
import com.sollelor.juniorcollege.data.repository.FeesCsvRepository
import com.sollelor.juniorcollege.data.repository.MarksCsvRepository
import com.sollelor.juniorcollege.data.repository.PhotoImportRepository
import com.sollelor.juniorcollege.data.repository.SubjectsCsvRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class CsvImportViewModel(
    private val students: CsvRepository,
    private val fees: FeesCsvRepository,
    private val subjects: SubjectsCsvRepository,
    private val marks: MarksCsvRepository,
    private val photos: PhotoImportRepository,
    private val documents: DocumentsCsvRepository
) : ViewModel() {

    /**
     * Set true as an import starts and false after its summary has been published.
     */
    private val _busy = MutableStateFlow(false)
    val busy: StateFlow<Boolean> = _busy

    /**
     * Label of the most recent import; stays empty until the first import starts.
     */
    private val _lastAction = MutableStateFlow("")
    val lastAction: StateFlow<String> = _lastAction

    /** Outcome of the latest import (null before the first one and while an import runs). */
    private val _summary = MutableStateFlow<CsvImportSummary?>(null)
    val summary: StateFlow<CsvImportSummary?> = _summary

    // ---- Templates / exports (silent; no row-level summary) ----
    fun studentsTemplate(uri: Uri) = viewModelScope.launch { students.writeTemplate(uri) }
    fun feesTemplate(uri: Uri) = viewModelScope.launch { fees.writeFeesTemplate(uri) }
    fun paymentsTemplate(uri: Uri) = viewModelScope.launch { fees.writePaymentsTemplate(uri) }
    fun subjectsTemplate(uri: Uri) = viewModelScope.launch { subjects.writeTemplate(uri) }
    fun marksTemplate(uri: Uri) = viewModelScope.launch { marks.writeTemplate(uri) }
    fun documentsTemplate(uri: Uri) = viewModelScope.launch { documents.writeTemplate(uri) }
    fun documentsExport(uri: Uri) = viewModelScope.launch { documents.exportAll(uri) }

    /**
     * Each call starts a separate coroutine, so two imports started close together both write
     * these shared flows.
     */
    private fun runImport(label: String, block: suspend () -> CsvImportSummary?) =
        viewModelScope.launch {
            _busy.value = true
            _lastAction.value = label
            // Cleared first so the previous import's result is not shown while this one runs; the
            // block's result may itself be null.
            _summary.value = null
            _summary.value = block()
            _busy.value = false
        }

    /**
     * The update flag passes straight through to the repository along with a fixed file name.
     */
    fun importStudents(uri: Uri, updateExisting: Boolean) = runImport("Students") {
        students.importFromCsv(uri, "students.csv", updateExisting)
    }
    fun importFees(uri: Uri) = runImport("Student fees") { fees.importFees(uri) }
    fun importPayments(uri: Uri) = runImport("Fee payments") { fees.importPayments(uri) }
    fun importSubjects(uri: Uri) = runImport("Student subjects") { subjects.importSubjects(uri) }
    fun importMarks(uri: Uri) = runImport("Exam marks") { marks.importMarks(uri) }
    fun importDocuments(uri: Uri) = runImport("Admission documents") {
        documents.importDocuments(uri)
    }

    /**
     * Photo files have no CSV rows, so each unmatched file becomes an error with row 0. For
     * example, 5 files with 3 matched give a summary of 5, 3, 2 and two errors.
     */
    fun importPhotos(uris: List<Uri>) = runImport("Student photos") {
        val r = photos.importPhotos(uris)
        CsvImportSummary(
            r.total,
            r.matched,
            r.unmatched.size,
            r.unmatched.map { CsvRowError(0, "No student for file \"$it\"") }
        )
    }
}
