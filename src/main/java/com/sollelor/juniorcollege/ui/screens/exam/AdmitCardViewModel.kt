/*
 * Builds one PDF of admit cards for the students of a chosen stream, optionally narrowed to a
 * class, and hands it to the share flow. The screen writes its selections into examId, classId and
 * streamId, then calls generate, which reads them once and loads the exam, college, subjects,
 * schedule and students to map each student to a card. busy is set for the whole run, and message
 * carries an error until clearMessage resets it.
 */
package com.sollelor.juniorcollege.ui.screens.exam

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sollelor.juniorcollege.data.repository.ExamModuleRepository
import com.sollelor.juniorcollege.data.repository.MasterRepository
import com.sollelor.juniorcollege.data.repository.StudentRepository
import com.sollelor.juniorcollege.util.DocPdf
import com.sollelor.juniorcollege.util.PdfExporter
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import com.sollelor.juniorcollege.ui.screens.reports.RollNoAsIntKey
import com.sollelor.juniorcollege.ui.screens.reports.RollNoKey

/** Generates admit cards for one stream's active students (PDF + share). */
class AdmitCardViewModel(
    private val studentRepository: StudentRepository,
    private val examModuleRepository: ExamModuleRepository,
    private val masterRepository: MasterRepository,
) : ViewModel() {
    /**
     * Each list starts empty and keeps its upstream alive for 5 seconds after the last collector
     * leaves.
     */
    val exams = examModuleRepository.observeExams()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())
    val classes = masterRepository.classes()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())
    val streams = masterRepository.allStreams()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /**
     * Null means nothing is picked; generate needs examId and streamId, while a null classId is
     * passed through unchanged.
     */
    val examId = MutableStateFlow<Long?>(null)
    val classId = MutableStateFlow<Long?>(null)
    val streamId = MutableStateFlow<Long?>(null)
    val busy = MutableStateFlow(false)
    val message = MutableStateFlow<String?>(null)

    fun clearMessage() { message.value = null }

    /**
     * Missing selections are reported before launching, so busy is never set for them.
     */
    fun generate(context: Context) {
        val eid = examId.value ?: run { message.value = "Pick an exam and a stream first"; return }
        val cid = classId.value; val sid = streamId.value
        if (sid == null) { message.value = "Pick an exam and a stream first"; return }
        viewModelScope.launch {
            busy.value = true
            try {
                val exam = examModuleRepository.getExam(eid)
                val college = masterRepository.collegeDetails().first()
                val subjectMap = examModuleRepository.getSubjects().associateBy { it.id }
                val schedule = examModuleRepository.scheduleDates(eid, cid, sid)
                // first() takes a single snapshot, and the sort applies RollNoAsIntKey first and
                // RollNoKey only to break ties.
                val students = studentRepository.filter(cid, null, null, sid, "ACTIVE").first()
                    .sortedWith(compareBy(RollNoAsIntKey, RollNoKey))
                // return@launch still runs the finally block, so busy is reset.
                if (students.isEmpty()) { message.value = "No active students for that class / stream"; return@launch }
                val cards = students.map { st ->
                    val subjectIds = examModuleRepository.getStudentSubjectIds(st.id)
                    // Unknown subject IDs are dropped and the rest are capped at six by sortOrder;
                    // for example, 8 IDs with 1 unknown give 7, and the first 6 are kept. An
                    // unscheduled subject gets an empty date.
                    val subs = subjectIds
                        .mapNotNull { subjectMap[it] }
                        .sortedBy { it.sortOrder }
                        .take(6)
                        .map { it.name to (schedule[it.id] ?: "") }
                    DocPdf.AdmitCard(
                        studentName = st.studentName,
                        fatherName = st.fatherName,
                        motherName = st.motherName,
                        gender = st.gender.name.lowercase().replaceFirstChar { it.uppercase() },
                        dob = st.dob,
                        photoUri = st.photoUri,
                        subjects = subs,
                    )
                }
                val uri = DocPdf.admitCards(
                    context,
                    DocPdf.AdmitCardBatch(
                        college?.name ?: "Sample College",
                        college?.address ?: "Example Town, Example State",
                        exam?.name ?: "Examination",
                        cards,
                    ),
                )
                // A null URI means the PDF could not be written, so an error message is shown
                // instead of the share sheet.
                if (uri != null) PdfExporter.sharePdf(context, uri) else message.value = "Could not build the PDF"
            } finally {
                busy.value = false
            }
        }
    }
}
