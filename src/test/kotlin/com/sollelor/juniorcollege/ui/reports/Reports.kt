package com.sollelor.juniorcollege.ui.reports

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import com.sollelor.juniorcollege.AppTest
import com.sollelor.juniorcollege.data.local.entity.ClassEntity
import com.sollelor.juniorcollege.data.local.entity.CourseEntity
import com.sollelor.juniorcollege.data.local.entity.StreamEntity
import com.sollelor.juniorcollege.data.local.entity.StudentEntity
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.io.ByteArrayOutputStream

/** Class "XI" (id 1) and stream "Science" (id 1), the master rows most reports group by. */
fun AppTest.classXiScience() = runBlocking {
    app.database.masterDao().upsertCourse(CourseEntity(1, "Plus Two"))
    app.database.masterDao().upsertClass(ClassEntity(1, "XI"))
    app.database.masterDao().upsertStream(StreamEntity(1, "Science", 1))
}

/** An active student of XI Science. */
fun AppTest.student(name: String, roll: String, fill: (StudentEntity) -> StudentEntity = { it }): Long = runBlocking {
    app.database.studentDao().insert(fill(StudentEntity(studentName = name, admissionNo = "A$roll", rollNo = roll, classId = 1, streamId = 1, courseId = 1)))
}

/** Answers the pending save-as (CreateDocument) request with a new document; its bytes land in the stream returned. */
fun AppTest.saveAs(): ByteArrayOutputStream {
    val activity = ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).single()
    val request = ui.runOnIdle { shadowOf(activity).nextStartedActivityForResult }
    val out = ByteArrayOutputStream()
    val uri = Uri.parse("content://test/saved").also { shadowOf(app.contentResolver).registerOutputStream(it, out) }
    shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
    ui.waitForIdle()
    return out
}

/** Waits until [done], letting the screen's coroutines (on the main looper) run between checks. */
fun AppTest.until(done: () -> Boolean) = ui.waitUntil(10_000) { ShadowLooper.idleMainLooper(); done() }

/** Waits until the page's list holds [text], scrolling to it (rows off screen are not in the tree). */
fun AppTest.shows(text: String, substring: Boolean = false) = ui.waitUntil(10_000) {
    runCatching { ui.onAllNodes(hasScrollToNodeAction())[0].performScrollToNode(hasText(text, substring)) }.isSuccess
}

/** Opens the dropdown labelled [label] (LabeledDropdown: a clickable layer over its field) and picks [option]. */
fun AppTest.pick(label: String, option: String) {
    val field = node(hasText(label) and SemanticsMatcher.keyIsDefined(SemanticsProperties.EditableText)).fetchSemanticsNode().boundsInRoot
    node(hasClickAction() and SemanticsMatcher("over $label") { it.boundsInRoot == field && SemanticsProperties.EditableText !in it.config })
        .performSemanticsAction(SemanticsActions.OnClick)
    ui.waitUntil(5_000) { ui.onAllNodes(hasText(option) and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
    ui.onAllNodes(hasText(option) and hasClickAction()).let { it[it.fetchSemanticsNodes().size - 1] }
        .performSemanticsAction(SemanticsActions.OnClick)
    ui.waitForIdle()
}
