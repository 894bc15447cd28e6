/*
 * Launches MainActivity under Robolectric with native graphics on a fixed 360×640dp xhdpi screen.
 * It lets the main looper and Compose settle, then dumps the first screen in two ways. Every text
 * in the unmerged semantics tree is printed as a "screen:" line. A PNG is drawn from the window's
 * decor view.
 */
package com.sollelor.juniorcollege

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.test.core.app.ActivityScenario
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start command: `mvn -B test -Dtest=ShowFirstScreen` launches MainActivity under
 * Robolectric, prints the texts of the first screen and saves it as target/screenshots/first-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class ShowFirstScreen {
    @get:Rule val ui = createEmptyComposeRule()

    @Test fun show() {
        ActivityScenario.launch(MainActivity::class.java).onActivity { activity ->
            shadowOf(Looper.getMainLooper()).idle()
            ui.waitForIdle()
            // Depth-first walk: a node's own Text values come before its children's, so the
            // printed order follows the tree. The unmerged tree keeps texts that a merging parent
            // would fold together.
            fun texts(node: SemanticsNode): List<String> =
                node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + node.children.flatMap(::texts)
            texts(ui.onRoot(useUnmergedTree = true).fetchSemanticsNode()).forEach { println("screen: $it") }
            val root = activity.window.decorView.rootView
            // The bitmap is sized to the root view as laid out, and the whole view hierarchy is
            // drawn into it in ARGB_8888.
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            // A screenshotDir system property overrides the folder, and mkdirs creates it when
            // missing. The file is overwritten on each run; PNG is lossless, so the quality
            // argument of 100 has no effect.
            val png = File(System.getProperty("screenshotDir") ?: "target/screenshots", "first-screen.png")
            png.parentFile!!.mkdirs()
            png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("screenshot: ${png.absolutePath}")
        }
    }
}
