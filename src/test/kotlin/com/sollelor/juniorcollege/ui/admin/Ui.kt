package com.sollelor.juniorcollege.ui.admin

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import com.sollelor.juniorcollege.AppTest
import java.io.File
import org.robolectric.Shadows.shadowOf

/** Replaces the text of the field labelled [label]. */
fun AppTest.retype(label: String, text: String) {
    node(hasSetTextAction() and hasText(label)).performTextReplacement(text)
    ui.waitForIdle()
}

/** Opens the dropdown labelled [label] (LabeledDropdown: a layer over the field takes the touch) and picks [option]. */
fun AppTest.pick(label: String, option: String) {
    node(hasText(label) and SemanticsMatcher.keyIsDefined(SemanticsProperties.EditableText)).performTouchInput { click() }
    ui.waitForIdle()
    ui.waitUntil(5_000) { ui.onAllNodes(hasText(option) and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
    // The menu's item: the menu is the last window opened.
    ui.onAllNodes(hasText(option) and hasClickAction()).let { it[it.fetchSemanticsNodes().size - 1] }
        .performSemanticsAction(SemanticsActions.OnClick)
    ui.waitForIdle()
}

/** Scrolls the screen's list to [text] and waits until it shows. */
fun AppTest.seeInList(text: String) {
    ui.waitUntil(10_000) {
        runCatching { ui.onAllNodes(hasScrollToNodeAction())[0].performScrollToNode(hasText(text)) }.isSuccess
    }
    see(text)
}

/** The file behind a content Uri this app shared (FileProvider names it by its last segment). */
fun AppTest.sharedFile(uri: Uri): File =
    app.cacheDir.parentFile!!.walk().first { it.isFile && it.name == uri.lastPathSegment }

/** The intent inside the chooser the app started last. */
fun AppTest.shared(): Intent {
    var started: Intent? = null
    ui.waitUntil(10_000) {
        started = shadowOf(app).nextStartedActivity
        started?.action == Intent.ACTION_CHOOSER || started?.action == Intent.ACTION_SEND
    }
    @Suppress("DEPRECATION")
    return started!!.getParcelableExtra(Intent.EXTRA_INTENT) ?: started!!
}
