/*
 * Holds shared UI and seeding helpers for the office tests, written as AppTest extensions. shows,
 * fab and pick find Compose nodes by their semantics and act on them. staff and student insert
 * rows straight through the DAOs and return the new ids.
 */
package com.sollelor.juniorcollege.ui.office

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.performScrollToNode
import com.sollelor.juniorcollege.AppTest
import com.sollelor.juniorcollege.data.local.entity.StaffEntity
import com.sollelor.juniorcollege.data.local.entity.StudentEntity
import kotlinx.coroutines.runBlocking

/** Waits until the page's list holds [text], scrolling to it (rows off screen are not in the tree). */
fun AppTest.shows(text: String, substring: Boolean = false) = ui.waitUntil(10_000) {
    // Only the first scrollable container is tried. performScrollToNode throws while no matching
    // row exists; runCatching turns that into false, so the wait tries again.
    runCatching { ui.onAllNodes(hasScrollToNodeAction())[0].performScrollToNode(hasText(text, substring)) }.isSuccess
}

/** Taps the screen's floating button (its label is not in the semantics tree under Robolectric). */
fun AppTest.fab() {
    // Matches by shape rather than label: a Button role with neither text nor content description.
    node(hasClickAction() and SemanticsMatcher("a bare button") {
        it.config.getOrNull(SemanticsProperties.Role) == Role.Button && it.config.getOrNull(SemanticsProperties.Text) == null &&
            it.config.getOrNull(SemanticsProperties.ContentDescription) == null
    }).performSemanticsAction(SemanticsActions.OnClick)
    // Waiting for idle lets the screen opened by the click compose before the next step looks for
    // its fields.
    ui.waitForIdle()
}

/** Opens the dropdown labelled [label] (LabeledDropdown) and picks [option]. */
fun AppTest.pick(label: String, option: String) {
    // The clickable node whose sibling carries the label is taken as the dropdown's field.
    node(hasClickAction() and hasAnySibling(hasText(label))).performSemanticsAction(SemanticsActions.OnClick)
    // Menu items exist only after the click recomposes, hence the wait for at least one clickable
    // match.
    ui.waitUntil(5_000) { ui.onAllNodes(hasText(option) and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
    // When several clickable nodes carry the option text, the last one in tree order is clicked.
    ui.onAllNodes(hasText(option) and hasClickAction()).let { it[it.fetchSemanticsNodes().size - 1] }
        .performSemanticsAction(SemanticsActions.OnClick)
    ui.waitForIdle()
}

/**
 * Returns the new staff id. OfficeTest passes a login equal to the username it signs in with, so
 * that session maps onto this row.
 */
fun AppTest.staff(name: String, phone: String = "", login: String = ""): Long = runBlocking {
    app.database.staffDao().insert(StaffEntity(name = name, phone = phone, login = login))
}

/**
 * Every student gets roll number "1", so the Students list shows entries such as "1. Mina Das".
 */
fun AppTest.student(name: String, admissionNo: String): Long = runBlocking {
    app.database.studentDao().insert(StudentEntity(studentName = name, admissionNo = admissionNo, rollNo = "1"))
}
