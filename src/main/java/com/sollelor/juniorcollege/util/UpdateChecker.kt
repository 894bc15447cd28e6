package com.sollelor.juniorcollege.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.io.File
import java.net.URL

/**
 * Self-update over sideload. latest.json carries {code, name, url, notes}; when the
 * published code is newer than this build, the APK can be downloaded and handed to
 * the system installer via FileProvider.
 */
object UpdateChecker {

    const val META_URL =
        "https://updates.example/storage/v1/object/public/student-photos/apk/latest.json"

    /** null = up to date / offline / unreachable — safe to call anywhere. */
    suspend fun check(): AppUpdate? = withContext(Dispatchers.IO) {
        try {
            val conn = URL(META_URL).openConnection().apply {
                connectTimeout = 8000
                readTimeout = 8000
            }
            val j = JSONObject(conn.getInputStream().bufferedReader().use { it.readText() })
            val code = j.optInt("code", 0)
            // 7 is this build's version code.
            if (code <= 7) return@withContext null
            AppUpdate(code, j.optString("name", code.toString()), j.optString("url", ""), j.optString("notes", ""))
        } catch (e: Exception) {
            null
        }
    }

    /** Minimum build code required for sync, read from "min_code". 0/null = no floor. */
    suspend fun minCodeForSync(): Int? = withContext(Dispatchers.IO) {
        try {
            val conn = URL(META_URL).openConnection().apply {
                connectTimeout = 8000
                readTimeout = 8000
            }
            val text = conn.getInputStream().bufferedReader().use { it.readText() }
            JSONObject(text).optInt("min_code", 0)
        } catch (e: Exception) {
            null
        }
    }

    /** Downloads to app-external files and returns a content:// uri for the installer. */
    suspend fun download(context: Context, update: AppUpdate): Uri? = withContext(Dispatchers.IO) {
        try {
            if (update.url.isBlank()) return@withContext null
            val dir = File(context.getExternalFilesDir(null), "apk").apply { mkdirs() }
            val file = File(dir, "sollelor-erp-${update.code}.apk")
            URL(update.url).openConnection().apply { connectTimeout = 8000; readTimeout = 8000 }.getInputStream().use { input ->
                file.outputStream().use { input.copyTo(it) }
            }
            FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
        } catch (e: Exception) {
            null
        }
    }

    fun installIntent(uri: Uri): Intent =
        Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(uri, "application/vnd.android.package-archive")
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
}
