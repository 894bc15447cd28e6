/*
 * Manages events and their photos on top of EventDao, exposing DAO flows directly and trimming
 * text fields before writes. Adding photos copies each picked image into app storage and records
 * the stored URI, while sharing resolves every live photo of an event to a shareable URI. It
 * prefers the stored local URI and otherwise downloads the remote image into the cache and serves
 * it through the FileProvider.
 */
package com.sollelor.juniorcollege.data.repository

import android.content.Context
import android.net.Uri
import androidx.core.content.FileProvider
import com.sollelor.juniorcollege.data.local.dao.EventDao
import com.sollelor.juniorcollege.data.local.entity.EventEntity
import com.sollelor.juniorcollege.data.local.entity.EventPhotoEntity
import com.sollelor.juniorcollege.util.AppImageStore
import java.io.File
import java.io.FileOutputStream
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext

/**
 * Events CRUD with their photos. Photo images are persisted into local app storage.
 */
class EventRepository(
    private val context: Context,
    private val dao: EventDao,
) {
    fun observeEvents(): Flow<List<EventEntity>> = dao.observeEvents()
    fun observeEvent(id: Long): Flow<EventEntity?> = dao.observeEvent(id)
    suspend fun getEvent(id: Long): EventEntity? = dao.getEvent(id)
    fun observePhotos(eventId: Long): Flow<List<EventPhotoEntity>> = dao.observePhotos(eventId)
    fun observePhotoCounts() = dao.observePhotoCounts()

    /**
     * Title, date and description are trimmed, but the author name is stored as given; the
     * returned value is whatever insertEvent returns.
     */
    suspend fun createEvent(title: String, date: String, description: String, by: String): Long =
        dao.insertEvent(
            EventEntity(title = title.trim(), eventDate = date.trim(), description = description.trim(), createdBy = by),
        )

    /**
     * copy keeps the id and every field not listed, so only the three text fields and updatedAt
     * change.
     */
    suspend fun updateEvent(event: EventEntity, title: String, date: String, description: String) {
        dao.updateEvent(
            event.copy(
                title = title.trim(),
                eventDate = date.trim(),
                description = description.trim(),
                updatedAt = System.currentTimeMillis(),
            ),
        )
    }

    /**
     * Only the event is passed to softDeleteEvent; its photos are not touched by this method.
     */
    suspend fun deleteEvent(id: Long) {
        dao.softDeleteEvent(id)
    }

    suspend fun deletePhoto(id: Long) {
        dao.softDeletePhoto(id)
    }

    /** Saves picked photos into local app storage and records them; returns how many were added. */
    suspend fun addPhotos(eventId: Long, sources: List<Uri>, by: String): Int =
        withContext(Dispatchers.IO) {
            // Counts only sources that AppImageStore.persist stored, so three picked URIs with one
            // returning null give 2 and two inserted rows.
            var added = 0
            sources.forEach { src ->
                val saved = AppImageStore.persist(context, src, "event_photos") ?: return@forEach
                dao.insertPhoto(EventPhotoEntity(eventId = eventId, localUri = saved.toString(), addedBy = by))
                added++
            }
            added
        }

    /**
     * URIs of an event's photos for system share: the local URI where present, otherwise the
     * remote photo downloaded into the cache dir and exposed through the FileProvider.
     */
    suspend fun shareUris(eventId: Long): List<Uri> = withContext(Dispatchers.IO) {
        val uris = mutableListOf<Uri>()
        // All photos are loaded and then filtered in memory to this event's rows not flagged as
        // deleted.
        dao.getAllPhotosForSync()
            .filter { it.eventId == eventId && !it.isDeleted }
            .forEach { photo ->
                val local = photo.localUri?.takeIf { it.isNotBlank() }?.let(Uri::parse)
                // A non-blank local URI wins, and such a photo is never downloaded.
                if (local != null) { uris += local; return@forEach }
                // With neither a local URI nor a remote URL, the photo is left out of the result.
                val remote = photo.remoteUrl ?: return@forEach
                // Any download or FileProvider failure drops just that photo and the loop goes on
                // to the next one.
                runCatching {
                    val dir = File(context.cacheDir, "event_share").apply { mkdirs() }
                    // The name depends only on event and photo id, so sharing again overwrites the
                    // same cache file.
                    val out = File(dir, "ev${eventId}_${photo.id}.jpg")
                    URL(remote).openStream().use { input -> FileOutputStream(out).use { input.copyTo(it) } }
                    uris += FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", out)
                }
            }
        uris
    }
}
