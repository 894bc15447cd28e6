/*
 * Shows the crash report passed in the "report" extra on a scrollable screen built in code, with
 * no layout file. A bold notice sits above two buttons: Share sends the report as plain text
 * through a chooser, and Close ends the screen. The full report follows in selectable monospace
 * text.
 */
package com.sollelor.juniorcollege.util

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

// The crash screen, shown in its own `:crash` process after CrashReporter kills the crashed one.
class CrashActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val report = intent.getStringExtra("report") ?: "No details were saved."
        // Converts 16 dp to pixels, so at density 2.0 this gives 32, and the top padding is
        // doubled to 64.
        val pad = (16 * resources.displayMetrics.density).toInt()

        val root = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(pad, pad * 2, pad, pad)
        }
        root.addView(TextView(this).apply {
            text = "Sorry, the app stopped.\nPlease tap Share and send this to the person who maintains the app, or take a screenshot."
            textSize = 16f
            setTypeface(typeface, Typeface.BOLD)
        })

        val actions = LinearLayout(this)
        actions.addView(Button(this).apply {
            text = "Share"
            setOnClickListener {
                val send = Intent(Intent.ACTION_SEND).setType("text/plain")
                    .putExtra(Intent.EXTRA_SUBJECT, "College App crash")
                    .putExtra(Intent.EXTRA_TEXT, report)
                // Any failure to open the chooser is swallowed, so it does not throw out of the
                // click handler.
                runCatching { startActivity(Intent.createChooser(send, "Share the error")) }
            }
        })
        actions.addView(Button(this).apply {
            text = "Close"
            // Ends the activity and removes its task from the recent-apps list.
            setOnClickListener { finishAndRemoveTask() }
        })
        root.addView(actions)
        root.addView(TextView(this).apply {
            text = report
            textSize = 12f
            setTypeface(Typeface.MONOSPACE)
            setTextIsSelectable(true)
        })
        setContentView(ScrollView(this).apply { addView(root) })
    }

    companion object {
        internal const val EXTRA = "report"
    }
}
