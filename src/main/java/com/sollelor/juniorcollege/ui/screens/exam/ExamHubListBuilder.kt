/*
 * Builds the lambda that fills a lazy list with a header, the hub link rows, the filters, the exam
 * rows or an empty state, and a footer. Most links get the NavController, but the year-report and
 * practical-batch links get the showYear and showPractical flags instead. Each exam card receives
 * the shared sheet, edit and delete target states so its actions can set them.
 */
package com.sollelor.juniorcollege.ui.screens.exam

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Card
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.navigation.NavController
import com.sollelor.juniorcollege.data.local.entity.BatchEntity
import com.sollelor.juniorcollege.data.local.entity.ClassEntity
import com.sollelor.juniorcollege.data.local.entity.ExamEntity
import com.sollelor.juniorcollege.data.local.entity.StreamEntity

/**
 * Emits the LazyColumn body - a header, 13 hub sections and the filters, followed by
 * either an empty state or one card per exam, and a footer.
 */
internal fun ExamHubListBuilder(
    navController: NavController,
    showYear: MutableState<Boolean>,
    showPractical: MutableState<Boolean>,
    exams: State<List<ExamEntity>>,
    classes: State<List<ClassEntity>>,
    batches: State<List<BatchEntity>>,
    streams: State<List<StreamEntity>>,
    isAdmin: Boolean,
    sheetTarget: MutableState<ExamEntity?>,
    editTarget: MutableState<ExamEntity?>,
    viewModel: ExamHubViewModel,
    deleteTarget: MutableState<ExamEntity?>
): LazyListScope.() -> Unit = {
    item { ExamHubHeader() }
    item { ExamHubSubjectsLink(navController) }
    item { ExamHubTimeTableLink(navController) }
    item { ExamHubAdmitCardsLink(navController) }
    item { ExamHubSeatingPlanLink(navController) }
    item { ExamHubYearReportCardsLink(showYear) }
    item { ExamHubPracticalBatchesLink(showPractical) }
    item { ExamHubInvigilationLink(navController) }
    item { ExamHubClassMarksEntryLink(navController) }
    item { ExamHubMarksTrackerLink(navController) }
    item { ExamHubResultSheetLink(navController) }
    item { ExamHubAnalysisLink(navController) }
    item { ExamHubFormFillUpLink(navController) }
    item { ExamHubBoardResultsLink(navController) }
    item { ExamHubFilters() }

    if (exams.value.isEmpty()) {
        // Shown only when there are no exams; the footer is still appended afterwards.
        item { ExamHubEmptyState() }
    } else {
        // The list is read once so that the count, the key lambda and the row content all index
        // into the same list.
        val examList = exams.value
        // Keys come from examKey so rows keep their identity when the list changes, and a null
        // contentType puts every row under one type.
        items(
            count = examList.size,
            key = { index -> examKey(examList[index]) },
            contentType = { null }
        ) { index ->
            val exam = examList[index]
            // The exam's ids are converted with toLong to match entity ids; a null id or an id
            // with no match gives a null name.
            val className = exam.classId?.let { id -> classes.value.find { it.id == id.toLong() }?.name }
            val batchName = exam.batchId?.let { id -> batches.value.find { it.id == id.toLong() }?.name }
            val streamName = exam.streamId?.let { id -> streams.value.find { it.id == id.toLong() }?.name }
            // Null names are dropped, so a class "XI" with stream "Science" and no batch gives "XI
            // · Science", and no matches give "".
            val scopeLabel = listOfNotNull(className, batchName, streamName).joinToString(" · ")
            Card(modifier = Modifier.fillMaxWidth()) {
                // The shared target states are passed so that the card's actions can set them.
                ExamHubCardContent(exam, isAdmin, scopeLabel, sheetTarget, editTarget, viewModel, deleteTarget)
            }
        }
    }
    item { ExamHubFooter() }
}
