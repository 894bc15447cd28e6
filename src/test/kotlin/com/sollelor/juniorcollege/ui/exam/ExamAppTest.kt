package com.sollelor.juniorcollege.ui.exam

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performSemanticsAction
import androidx.core.content.FileProvider
import com.sollelor.juniorcollege.AppTest
import com.sollelor.juniorcollege.data.local.entity.StudentEntity
import java.io.File
import java.util.zip.ZipFile
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Before
import org.robolectric.shadows.ShadowLooper

/** A small college for the exam pages: a Second Year class, Science and Commerce, the default subjects. */
abstract class ExamAppTest : AppTest() {
    var year2 = 0L
    var science = 0L

    /** FileProvider keeps each authority's folders in a static cache: each test's cache folder needs a fresh one. */
    @Before fun freshFileProviderRoots() {
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    fun college() = runBlocking {
        val m = app.masterRepository
        m.addClass("Second Year")
        m.addCourse("+2")
        val course = m.courses().first().first().id
        m.addStream("Science", course)
        m.addStream("Commerce", course)
        year2 = m.classes().first().first().id
        science = m.allStreams().first().first { it.name == "Science" }.id
        app.examModuleRepository.seedSubjectsIfEmpty()
    }

    fun subjectId(name: String) = runBlocking { app.examModuleRepository.getSubjects().first { it.name == name && it.stream == "SCIENCE" }.id }

    fun student(name: String, roll: String, subjects: List<String> = listOf("English", "Physics"), phone: String = ""): Long = runBlocking {
        val id = app.studentRepository.addStudent(StudentEntity(studentName = name, rollNo = roll, classId = year2, streamId = science, mobileNo1 = phone))
        app.examModuleRepository.setStudentSubjects(id, subjects.map { subjectId(it) })
        id
    }

    fun exam(name: String): Long = runBlocking { app.examModuleRepository.createExam(name, "2025-03-10", 100.0, year2, null, science, 33.0, 0.0) }

    /** Waits for [done], running the main looper where the view models' work resumes. */
    fun until(ms: Long = 10_000, done: () -> Boolean) = ui.waitUntil(ms) { ShadowLooper.idleMainLooper(); done() }

    /** The floating action button (its label does not reach the merged tree). */
    fun tapFab() {
        node(hasClickAction() and SemanticsMatcher("plain") { it.config.getOrElseNullable(SemanticsProperties.Text) { null } == null &&
            it.config.getOrElseNullable(SemanticsProperties.ContentDescription) { null } == null }).performSemanticsAction(SemanticsActions.OnClick)
        ui.waitForIdle()
    }

    /** Picks [option] from the dropdown labelled [label]. */
    fun pick(label: String, option: String) {
        // The field's own Box has no semantics: the tap layer is the node right after the field.
        val field = node(hasText(label) and SemanticsMatcher.keyIsDefined(SemanticsProperties.EditableText)).fetchSemanticsNode()
        val siblings = field.parent!!.children
        val layer = siblings[siblings.indexOfFirst { it.id == field.id } + 1].id
        ui.onNode(SemanticsMatcher("layer") { it.id == layer }).performSemanticsAction(SemanticsActions.OnClick)
        tap(option)
    }

    /** Sets the date field [label] through its calendar's typed entry ([mmddyyyy], the US form). */
    fun date(label: String, mmddyyyy: String) {
        tapIcon("Pick $label")
        tapIcon("Switch to text input mode")
        type("Date", mmddyyyy)
        tap("OK")
    }

    /** The newest file of the exports folder ending in [ext], once one is there. */
    fun exported(ext: String): File {
        val dir = File(app.cacheDir, "exports")
        until(30_000) { dir.listFiles().orEmpty().any { it.name.endsWith(ext) } }
        return dir.listFiles()!!.filter { it.name.endsWith(ext) }.maxBy { it.lastModified() }
    }

    /** All text of an .xlsx file's parts. */
    fun xlsxText(file: File) = ZipFile(file).use { z -> z.entries().toList().joinToString("\n") { z.getInputStream(it).reader().readText() } }
}
