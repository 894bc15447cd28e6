package com.sollelor.juniorcollege.util

import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Process
import java.io.File
import java.util.Date
import kotlin.system.exitProcess

// Catches uncaught exceptions, saves a report and shows it on CrashActivity, which runs in its
// own `:crash` process.
object CrashReporter {

    fun install(app: Application) {
        if (isCrashProcess(app)) return // this IS the report screen: nothing to catch
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, error ->
            try {
                // If anything here throws, fall back to the previous handler.
                val report = buildReport(app, thread, error)
                runCatching { File(app.filesDir, "last_crash.txt").writeText(report) }
                runCatching { File(app.filesDir, "crash_to_send.txt").writeText(report) }
                app.startActivity(
                    Intent(app, CrashActivity::class.java)
                        .putExtra(CrashActivity.EXTRA, report)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK),
                )
                // The report screen lives in its own process; end this one.
                Process.killProcess(Process.myPid())
                exitProcess(10)
            } catch (_: Throwable) {
                previous?.uncaughtException(thread, error)
            }
        }
    }

    /** The saved report of the last crash not yet sent, or null. */
    fun pendingReport(context: Context): String? =
        runCatching { File(context.filesDir, "crash_to_send.txt").takeIf { it.exists() }?.readText() }.getOrNull()

    fun clearPending(context: Context) {
        runCatching { File(context.filesDir, "crash_to_send.txt").delete() }
    }

    // True in the `:crash` process. Below API 28 the process name is read from /proc/self/cmdline.
    fun isCrashProcess(context: Context): Boolean {
        val process = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Application.getProcessName()
        } else {
            runCatching { File("/proc/self/cmdline").readText().trim('\u0000', ' ') }.getOrDefault("")
        }
        return process.endsWith(":crash")
    }

    fun buildReport(context: Context, thread: Thread, error: Throwable): String {
        val version = runCatching {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName
        }.getOrNull()
        return buildString {
            appendLine("College App $version")
            appendLine("Phone: ${Build.MANUFACTURER} ${Build.MODEL}, Android ${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT})")
            appendLine("Time: ${Date()}")
            appendLine("Thread: ${thread.name}")
            appendLine()
            append(error.stackTraceToString())
        }
    }
}
