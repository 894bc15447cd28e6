/*
 * Turns an enquiry into a student record. Two repository checks reject duplicate numbers and
 * report through setError, returning early so the dialog stays open. Otherwise a StudentEntity is
 * built from enquiry columns, extras parsed from the enquiry's form JSON and the matching stream.
 * It is inserted, and the enquiry is saved back as enrolled. Only after both writes does the
 * dialog close and onDone run.
 */
package com.sollelor.juniorcollege.ui.screens.admissions

import androidx.compose.runtime.MutableState
import com.sollelor.juniorcollege.SollelorApp
import com.sollelor.juniorcollege.data.local.entity.EnquiryEntity
import com.sollelor.juniorcollege.data.local.entity.Gender
import com.sollelor.juniorcollege.data.local.entity.StreamEntity
import com.sollelor.juniorcollege.data.local.entity.StudentEntity
import com.sollelor.juniorcollege.data.repository.EnquiryRepository
import com.sollelor.juniorcollege.util.AdmissionFormSpec

/**
 * Validates admission/roll-no uniqueness, builds a [StudentEntity] from enquiry fields,
 * inserts it, flips the enquiry status to ENROLLED, and closes the dialog.
 */
internal suspend fun convertEnquiryToStudent(
    app: SollelorApp,
    admissionNo: String,
    rollNo: String,
    toSave: EnquiryEntity,
    streams: List<StreamEntity>,
    today: String,
    userName: String,
    onDone: () -> Unit,
    showConvert: MutableState<Boolean>,
    setError: (String?) -> Unit
) {
    if (app.studentRepository.isAdmissionNoTaken(admissionNo.trim())) {
        setError("Admission number ${admissionNo.trim()} already exists")
        return
    }
    // A blank roll number skips the check entirely. The check is scoped to the enquiry's class and
    // stream, so the same roll number may exist in another class.
    if (rollNo.isNotBlank() && app.studentRepository.isRollNoTaken(
            rollNo.trim(),
            toSave.classId,
            toSave.streamId
        )
    ) {
        setError("Roll no ${rollNo.trim()} is already used in this class + stream")
        return
    }
    // When no stream in the list has the enquiry's streamId, courseId stays null.
    val stream = streams.firstOrNull { it.id == toSave.streamId }
    val courseId = stream?.courseId
    val ex = AdmissionFormSpec.studentExtras(toSave.formJson)
    // Gender.valueOf is case-sensitive, so "female" or an empty string falls back to MALE. The
    // joining date uses enrolledDate unless it is blank, then today.
    val student = StudentEntity(
        admissionNo = admissionNo.trim(),
        rollNo = rollNo.trim(),
        studentName = toSave.studentName,
        fatherName = toSave.fatherName,
        motherName = ex.motherName,
        dob = ex.dobIso,
        gender = runCatching { Gender.valueOf(toSave.gender) }.getOrDefault(Gender.MALE),
        address = toSave.address,
        mobileNo1 = toSave.mobile,
        mobileNo2 = toSave.mobile2,
        whatsappNo = ex.whatsapp,
        category = toSave.category,
        penNo = ex.pen,
        apaarId = ex.apaar,
        adn1 = ex.adn1,
        adn2 = ex.adn2,
        adn3 = ex.adn3,
        dateOfJoining = toSave.enrolledDate.ifBlank { today },
        isHosteller = toSave.needsHostel,
        photoUri = toSave.photoUri,
        courseId = courseId,
        streamId = toSave.streamId,
        classId = toSave.classId
    )
    app.studentRepository.addStudent(student)
    // Clearing followUpDate drops the enquiry from pending follow-ups, and the appended note
    // records who migrated it and under which admission number.
    app.enquiryRepository.save(
        toSave.copy(
            admittedAdmissionNo = admissionNo.trim(),
            status = "ENROLLED",
            followUpDate = "",
            notes = EnquiryRepository.appendNote(
                toSave.notes,
                userName,
                "Migrated to students — admission no ${admissionNo.trim()}"
            )
        )
    )
    showConvert.value = false
    onDone()
}
