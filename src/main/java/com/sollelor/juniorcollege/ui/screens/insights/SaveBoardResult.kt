/*
 * Saves one student's board result through the app's repository. It updates the given record, or
 * starts a new one keyed by the student's id when there is none. The exam year is read from the
 * shared Compose state at the moment of the call.
 */
package com.sollelor.juniorcollege.ui.screens.insights

import androidx.compose.runtime.MutableState
import com.sollelor.juniorcollege.SollelorApp
import com.sollelor.juniorcollege.data.local.entity.BoardResultEntity
import com.sollelor.juniorcollege.data.local.entity.StudentEntity

suspend fun saveBoardResult(
    app: SollelorApp,
    existing: BoardResultEntity?,
    student: StudentEntity,
    total: Double,
    max: Double,
    result: String,
    yearState: MutableState<String>
) {
    // copy leaves the record's other fields as they were, and a new record keeps its defaults. For
    // example, if the stored year is "2023" and the state holds "2024", the subject marks are
    // cleared.
    app.boardResultRepository.save(
        (existing ?: BoardResultEntity(student.id)).copy(
            examYear = yearState.value,
            totalMarks = total,
            maxMarks = max,
            result = result,
            // Subject marks are kept only when the stored result is for the same exam year
            subjectsJson = existing?.takeIf { it.examYear == yearState.value }?.subjectsJson ?: ""
        )
    )
}
