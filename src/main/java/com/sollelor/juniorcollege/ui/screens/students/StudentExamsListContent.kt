/*
 * Fills a lazy list with three fixed items, then one placeholder or one card per exam, then a
 * footer. The exam list is read from state when the list is built. Each card either navigates to
 * that exam's marks or stores the exam in the shared delete target state.
 */
package com.sollelor.juniorcollege.ui.screens.students

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.State
import com.sollelor.juniorcollege.data.local.entity.ExamEntity
import com.sollelor.juniorcollege.ui.nav.Routes

/**
 * Builds the student exams list: student header, subjects, exams title,
 * the exams (or an empty placeholder) and a closing item.
 */
internal class StudentExamsListContent(
    val studentState: State<*>,
    val subjectsState: State<*>,
    val navController: androidx.navigation.NavController,
    val studentId: Long,
    val examsState: State<List<ExamEntity>>,
    val isAdmin: Boolean,
    val deleteExamTarget: androidx.compose.runtime.MutableState<ExamEntity?>
) : Function1<LazyListScope, Unit> {
    override fun invoke(scope: LazyListScope) {
        scope.item(key = null, contentType = null) {
            StudentExamsHeaderItem(studentState)
        }
        scope.item(key = null, contentType = null) {
            StudentExamsSubjectsItem(subjectsState, navController, studentId)
        }
        scope.item(key = null, contentType = null) {
            StudentExamsSectionTitle()
        }
        // An empty list yields exactly one placeholder item, which receives isAdmin.
        if (examsState.value.isEmpty()) {
            scope.item(key = null, contentType = null) {
                StudentExamsEmptyItem(isAdmin)
            }
        } else {
            val exams = examsState.value
            // Each item is keyed by its exam id, so its state follows the exam when the list
            // reorders. Compose rejects duplicate keys.
            scope.items(exams.size, object : Function1<Int, Any> {
                override fun invoke(index: Int): Any {
                    return exams.get(index).id
                }
            }, object : Function1<Int, Any?> {
                override fun invoke(index: Int): Any? {
                    return null
                }
            }) { index ->
                val exam = exams.get(index)
                // Delete only stores the exam as the target, so deletion waits for confirmation.
                // canDelete limits that action to admins.
                StudentExamCard(
                    exam = exam,
                    onOpen = { navController.navigate(Routes.studentExamMarks(studentId, exam.id)) },
                    onDelete = { deleteExamTarget.value = exam },
                    canDelete = isAdmin
                )
            }
        }
        // The footer is added in both branches and is always last.
        scope.item(key = null, contentType = null) {
            StudentExamsFooterItem()
        }
    }
}
