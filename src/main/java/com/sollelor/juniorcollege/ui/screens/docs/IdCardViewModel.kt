/*
 * Builds a PDF of student ID cards for the chosen class and optional stream, then opens the share
 * sheet for it. The screen sets classId and streamId, then calls generate. generate takes one
 * snapshot each of the filtered students, stream names, academic years and college details, maps
 * each student to an IdCardData and passes the list to DocPdf.idCards. busy is true while that
 * coroutine runs, and message holds the result or error text until clearMessage resets it.
 */
package com.sollelor.juniorcollege.ui.screens.docs

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sollelor.juniorcollege.data.repository.MasterRepository
import com.sollelor.juniorcollege.data.repository.StudentRepository
import com.sollelor.juniorcollege.util.AcademicSession
import com.sollelor.juniorcollege.util.DocPdf
import com.sollelor.juniorcollege.util.IdCardData
import com.sollelor.juniorcollege.util.PdfExporter
import com.sollelor.juniorcollege.util.Phone
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import com.sollelor.juniorcollege.ui.screens.reports.RollNoAsIntKey
import com.sollelor.juniorcollege.ui.screens.reports.RollNoKey

/**
 * Student ID cards for the picked class (and optional stream). Only ACTIVE
 * students are included, sorted by roll number.
 */
class IdCardViewModel(
    private val studentRepository: StudentRepository,
    private val masterRepository: MasterRepository,
) : ViewModel() {

    /**
     * Shared only while the screen collects it, kept alive for 5 seconds after the last collector
     * leaves, and empty until the first emission.
     */
    val classes = masterRepository.classes().stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())
    val streams = masterRepository.allStreams().stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * Must be set before generate is called, because null makes generate post a prompt instead of
     * launching.
     */
    val classId = MutableStateFlow<Long?>(null)
    /**
     * Null is passed to the repository as the stream argument, so no stream is picked.
     */
    val streamId = MutableStateFlow<Long?>(null)

    val busy = MutableStateFlow(false)
    val message = MutableStateFlow<String?>(null)

    fun clearMessage() { message.value = null }

    fun generate(context: Context) {
        // Both selections are read before launching, so changing them later does not affect a run
        // already started.
        val cls = classId.value ?: run { message.value = "Pick a class"; return }
        val stm = streamId.value
        viewModelScope.launch {
            busy.value = true
            // first() takes one snapshot rather than following later changes. rollNo is compared
            // as a number, so "9" sorts before "10".
            val list = studentRepository.filter(cls, null, null, stm, "ACTIVE")
                .first().sortedWith(compareBy(RollNoAsIntKey, RollNoKey))
            // busy is reset here because this early return skips the reset further down.
            if (list.isEmpty()) {
                busy.value = false
                message.value = "No active students in that class/stream"
                return@launch
            }
            // Lookups by id, so a student whose stream or year id is not in these maps gets an
            // empty stream or course span.
            val streamNames = masterRepository.allStreams().first().associate { it.id to it.name }
            val yearLabels = masterRepository.academicYears().first().associate { it.id to it.label }
            val college = masterRepository.collegeDetails().first()
            val cards = list.map { s ->
                val courseSpan = s.academicYearId
                    ?.let { yearLabels[it] }?.let { AcademicSession.courseSpan(it) }
                // Up to two distinct, non-blank contact numbers
                val phones = listOf(s.mobileNo1, s.mobileNo2, s.whatsappNo)
                    .map { Phone.tidy(it) }.filter { it.isNotBlank() }.distinct().take(2)
                // A blank roll prints as "-", and two phone numbers are joined as "A, B". With no
                // usable number the field is empty.
                IdCardData(
                    name = s.studentName,
                    fatherName = s.fatherName,
                    roll = s.rollNo.ifBlank { "-" },
                    dob = s.dob,
                    stream = s.streamId?.let { streamNames[it] }.orEmpty(),
                    address = s.address,
                    parentPhone = phones.joinToString(", "),
                    courseFrom = courseSpan?.first.orEmpty(),
                    courseTo = courseSpan?.second.orEmpty(),
                    photoUri = s.photoUri,
                )
            }
            // If college details are missing or the address is blank, fixed default text is used
            // for the header.
            val uri = DocPdf.idCards(
                context,
                college?.name ?: "VIMTAS",
                college?.address?.ifBlank { "Koraput, Odisha" } ?: "Koraput, Odisha",
                cards,
            )
            busy.value = false
            // Sharing runs only when DocPdf returns a uri. A null uri gets the failure message
            // instead.
            if (uri == null) message.value = "Could not generate the PDF"
            else {
                PdfExporter.sharePdf(context, uri)
                message.value = "${cards.size} card(s) generated"
            }
        }
    }
}
