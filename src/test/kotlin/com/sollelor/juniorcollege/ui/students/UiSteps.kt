package com.sollelor.juniorcollege.ui.students

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTouchInput
import com.sollelor.juniorcollege.AppTest

/** Picks [option] from the dropdown labelled [label]; the menu opens on a tap over its field. */
fun AppTest.pick(label: String, option: String) {
    node(hasText(label) and SemanticsMatcher.keyIsDefined(SemanticsProperties.EditableText)).performTouchInput { click() }
    ui.waitForIdle()
    tap(option)
}

/** Clicks the [target] node on the same line as the text [rowText] (a row's own button, chip or checkbox). */
fun AppTest.clickBeside(target: SemanticsMatcher, rowText: String) {
    runCatching { ui.onAllNodes(hasScrollToNodeAction())[0].performScrollToNode(hasText(rowText)) }
    val row = node(hasText(rowText)).fetchSemanticsNode().boundsInRoot
    val i = ui.onAllNodes(target).fetchSemanticsNodes().indexOfFirst { it.boundsInRoot.top < row.bottom && it.boundsInRoot.bottom > row.top }
    ui.onAllNodes(target)[i].performSemanticsAction(SemanticsActions.OnClick)
    ui.waitForIdle()
}

/** Waits for [done], letting the main looper (view models, Room's callbacks) run meanwhile. */
fun AppTest.until(done: () -> Boolean) = ui.waitUntil(10_000) { org.robolectric.shadows.ShadowLooper.idleMainLooper(); done() }
