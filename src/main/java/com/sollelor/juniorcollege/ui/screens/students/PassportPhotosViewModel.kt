/*
 * Builds a batch of passport-style photos for one class and stream. It downloads each student's
 * cloud photo, preferring the kept original, finds a face box and keeps a small thumbnail per
 * item. One shared look applies to every photo: changing it redraws all thumbnails after a pause,
 * and moving a box redraws only that photo. Finishing crops each photo once, writes it into a ZIP
 * under the cache's exports folder, can upload it over the student's photo, and then offers the
 * ZIP through a share chooser. The busy flag stops findFaces and finish from starting while either
 * one is running.
 */
package com.sollelor.juniorcollege.ui.screens.students

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sollelor.juniorcollege.SollelorApp
import com.sollelor.juniorcollege.util.PassportCrop
import com.sollelor.juniorcollege.util.SupabaseConfig
import java.io.File
import java.io.FileOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.sollelor.juniorcollege.ui.screens.reports.RollNoAsIntKey
import com.sollelor.juniorcollege.ui.screens.reports.RollNoKey

class PassportPhotosViewModel(
    private val app: SollelorApp,
    private val userName: String,
) : ViewModel() {

    val classes = app.masterRepository.classes()
    val streams = app.masterRepository.allStreams()

    /**
     * The list is always replaced with a new copy so collectors see a change, while each
     * PassportItem's mask, thumb and hasOriginal are changed in place.
     */
    val items = MutableStateFlow<List<PassportItem>>(emptyList())
    val status = MutableStateFlow("")
    val busy = MutableStateFlow(false)

    /** The one look applied to the whole batch. */
    val look = MutableStateFlow(PassportCrop.Look())
    /**
     * The pending delayed redraw from setLook, kept so the next change can cancel it.
     */
    private var redraw: Job? = null

    /** Crop a photo to its box and apply the current look. */
    fun processed(item: PassportItem, src: Bitmap): Bitmap {
        val cropped = PassportCrop.crop(src, item.box)
        // The person mask is worked out only when white is on and none is stored yet. It stays on
        // the item so later redraws reuse it until refreshThumb clears it.
        if (item.mask == null && look.value.white) item.mask = PassportCrop.personMask(cropped)
        val out = PassportCrop.applyLook(cropped, item.mask, look.value)
        // applyLook may hand back the same bitmap it was given, so the crop is recycled only when
        // a new bitmap came back; otherwise the result itself would be recycled.
        if (out !== cropped) cropped.recycle()
        return out
    }

    fun makeThumb(item: PassportItem, src: Bitmap) {
        val full = processed(item, src)
        // Every thumbnail is 140 by 180 whatever the box's shape, and the full-size processed
        // bitmap is freed once it has been scaled.
        item.thumb = Bitmap.createScaledBitmap(full, 140, 180, true)
        full.recycle()
    }

    /**
     * A look change recolours every photo, so redrawing must not do work on every step
     * the slider passes. It waits 300ms after the last change before rebuilding,
     * and each change cancels the rebuild before it.
     */
    fun setLook(next: PassportCrop.Look) {
        look.value = next
        redraw?.cancel()
        redraw = viewModelScope.launch(Dispatchers.Default) {
            delay(300)
            // Reads the item list only when the delay ends. ensureActive lets a newer change stop
            // the loop between photos, but a photo that has already started is finished.
            items.value.forEach { item ->
                ensureActive()
                PassportCrop.decode(item.source)?.let { src ->
                    makeThumb(item, src)
                    src.recycle()
                }
            }
        }
    }

    /** Where a photo lives in the bucket, taken from its public URL. */
    fun pathOf(publicUrl: String): String? =
        publicUrl.substringAfter("/student-photos/", "").substringBefore("?").takeIf { it.isNotBlank() }

    /**
     * For a path such as 7/a.jpg this gives the public object URL, and pathOf turns that URL back
     * into 7/a.jpg, dropping any query such as ?v=.
     */
    fun publicUrl(path: String) =
        "${SupabaseConfig.url}/storage/v1/object/public/student-photos/$path"

    /** Step 1 — pull each student's ORIGINAL (or, if there is none, the current photo) from the cloud and find the face. */
    fun findFaces(classId: Long, streamId: Long) {
        if (busy.value) return
        viewModelScope.launch {
            busy.value = true
            // Starting a new search throws away the previous batch.
            items.value = emptyList()
            // Takes one snapshot of the active students in the chosen group, ordered by
            // RollNoAsIntKey and then by RollNoKey.
            val inGroup = app.studentRepository.observeAllActive().first()
                .filter { it.classId == classId && it.streamId == streamId }
                .sortedWith(compareBy(RollNoAsIntKey, RollNoKey))
            // Only http photo URLs that pathOf can parse are fetched; every other student is
            // counted later as having no cloud photo.
            val withCloudPhoto = inGroup.filter { it.photoUri?.startsWith("http") == true && pathOf(it.photoUri!!) != null }
            val list = mutableListOf<PassportItem>()
            val problems = mutableListOf<String>()
            withContext(Dispatchers.IO) {
                withCloudPhoto.forEachIndexed { i, student ->
                    status.value = "Finding faces… ${i + 1} of ${withCloudPhoto.size}"
                    val path = pathOf(student.photoUri!!)!!
                    val original = app.syncRepository.downloadBytes(publicUrl("originals/$path"))
                    // Falls back to the current photo when there is no original; the item's
                    // hasOriginal flag records which of the two arrived.
                    val bytes = original ?: app.syncRepository.downloadBytes(publicUrl(path))
                    val src = bytes?.let { PassportCrop.decode(it) }
                    // A failed download or an image that cannot be decoded is only reported, and
                    // no item is made for that student.
                    if (src == null) {
                        problems += "${student.rollNo.ifBlank { student.studentName }} (photo could not be downloaded)"
                    } else {
                        // The item is kept even when no face is found, so the user can set its box
                        // by hand.
                        val (box, found) = PassportCrop.auto(src)
                        val item = PassportItem(
                            student, path, bytes,
                            original != null, src.width, src.height,
                            box, found,
                        )
                        makeThumb(item, src)
                        src.recycle()
                        if (!found) problems += "${student.rollNo.ifBlank { student.studentName }} (no face found — tap it to set the box)"
                        list += item
                        // A copy is published after each photo, so the screen fills in as the work
                        // goes on.
                        items.value = list.toList()
                    }
                }
            }
            // Counts only students skipped by the URL filter, not failed downloads. For example,
            // 30 students with 27 URLs and 2 failures gives "25 photo(s) ready · 3 student(s)…",
            // followed by two problem lines.
            val noPhoto = inGroup.size - withCloudPhoto.size
            status.value = "${list.size} photo(s) ready" +
                (if (noPhoto > 0) " · $noPhoto student(s) have no photo in the cloud yet (sync first)" else "") +
                (if (problems.isNotEmpty()) "\n" + problems.joinToString("\n") else "")
            busy.value = false
        }
    }

    /** Redraw just this photo's thumbnail — after its box was changed. */
    fun refreshThumb(item: PassportItem) {
        item.mask = null           // the box changed, so the white-background map is no longer valid
        // Runs apart from the redraw job, so a later look change does not cancel it.
        viewModelScope.launch(Dispatchers.Default) {
            PassportCrop.decode(item.source)?.let { src ->
                makeThumb(item, src)
                src.recycle()
            }
        }
    }

    /**
     * Finish the batch: save each cropped photo to the ERP and write the ready-to-print ZIP.
     *
     * Saving replaces the student's photo, but when the ORIGINAL is not yet kept it is uploaded to
     * student-photos/originals/ first, and saving stops if that upload fails.
     *
     * Runs in applicationScope, not viewModelScope.
     */
    fun finish(context: Context, saveToCloud: Boolean, zipName: String) {
        if (busy.value) return
        // Because of applicationScope, clearing this ViewModel does not cancel uploads that are
        // under way.
        app.applicationScope.launch(Dispatchers.Main) {
            busy.value = true
            var saved = 0
            var zipped = 0
            try {
                val all = items.value
                val exportDir = File(context.cacheDir, "exports").apply { mkdirs() }
                val zipFile = File(exportDir, "$zipName.zip")
                withContext(Dispatchers.IO) {
                    ZipOutputStream(FileOutputStream(zipFile)).use { zipOut ->
                        for ((i, item) in all.withIndex()) {
                            status.value = (if (saveToCloud) "Saving… " else "Preparing… ") + "${i + 1} of ${all.size}"
                            // A source that cannot be decoded is skipped silently and counted
                            // neither as zipped nor as saved.
                            val src = PassportCrop.decode(item.source) ?: continue
                            // Crop once — the SAME pixels go into the ZIP and into the ERP.
                            val processed = processed(item, src)
                            val bytes = PassportCrop.jpeg(processed)
                            src.recycle()
                            // Characters that are not allowed in file names become spaces, so roll
                            // 12 and name A/B give "12-A B.jpg". Two students with the same name
                            // make putNextEntry throw, and the batch stops there.
                            val fileName = "${item.student.rollNo}-${item.student.studentName}"
                                .replace(Regex("[\\\\/:*?\"<>|]+"), " ").trim() + ".jpg"
                            zipOut.putNextEntry(ZipEntry(fileName))
                            zipOut.write(bytes)
                            zipOut.closeEntry()
                            zipped++
                            if (saveToCloud) {
                                // The original is kept before the photo is overwritten. The flag
                                // is set so that a second run does not upload it again.
                                if (!item.hasOriginal) {
                                    app.syncRepository.uploadJpeg("originals/${item.path}", item.source)
                                        ?: throw IllegalStateException("could not keep the original of ${item.student.rollNo}")
                                    item.hasOriginal = true
                                }
                                val url = app.syncRepository.uploadJpeg(item.path, bytes)
                                    ?: throw IllegalStateException("could not save ${item.student.rollNo}")
                                val student = app.studentRepository.getById(item.student.id)
                                // The timestamp query makes the stored URL differ from the old
                                // one, so a cached copy of the old image is not shown.
                                if (student != null) app.studentRepository.updateStudent(
                                    student.copy(photoUri = "$url?v=${System.currentTimeMillis()}"),
                                )
                                saved++
                            }
                        }
                    }
                }
                // The audit record and the sync happen only when every photo went through without
                // an exception.
                if (saveToCloud) {
                    app.auditRepository.record(
                        null, userName, "PHOTOS_CROPPED",
                        "$saved passport photos — $zipName",
                    )
                    // Launched on its own, and runCatching swallows a failed sync, so the status
                    // and the share sheet below still go ahead.
                    app.applicationScope.launch {
                        runCatching { app.syncRepository.syncAll() }
                    }
                }
                status.value = (if (saveToCloud) "$saved photo(s) saved to the ERP. " else "") +
                    "$zipped photo(s) in the ZIP — choose where to send it."
                val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", zipFile)
                context.startActivity(Intent.createChooser(
                    Intent(Intent.ACTION_SEND).apply {
                        type = "application/zip"
                        putExtra(Intent.EXTRA_STREAM, uri)
                        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    }, zipName,
                ))
            } catch (e: Exception) {
                // The ZIP may be left half written and is not offered; photos saved before the
                // error stay saved, and the message says how many.
                status.value = "Stopped: ${e.message}" +
                    (if (saved > 0) " — $saved photo(s) were saved before that." else "")
            }
            // Reached after either path, so a new batch can start.
            busy.value = false
        }
    }
}
