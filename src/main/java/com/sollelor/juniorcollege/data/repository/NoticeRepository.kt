/*
 * Wraps NoticeDao, trimming title, body and date before they are stored. update copies the given
 * entity, so fields that are not passed in, such as createdBy, are kept, and it refreshes
 * updatedAt. Deletion is soft and is the only change recorded in ActivityLog.
 */
package com.sollelor.juniorcollege.data.repository

import com.sollelor.juniorcollege.data.local.dao.NoticeDao
import com.sollelor.juniorcollege.data.local.entity.NoticeEntity
import com.sollelor.juniorcollege.util.ActivityLog
import kotlinx.coroutines.flow.Flow

class NoticeRepository(private val dao: NoticeDao) {
    fun observeNotices(): Flow<List<NoticeEntity>> = dao.observeNotices()
    fun observeLatest(n: Int): Flow<List<NoticeEntity>> = dao.observeLatest(n)

    /**
     * Returns whatever dao.insert returns. The author name is stored as given, without trimming.
     */
    suspend fun create(title: String, body: String, date: String, targetClassId: Long?, by: String) =
        dao.insert(
            NoticeEntity(
                title = title.trim(),
                body = body.trim(),
                noticeDate = date.trim(),
                targetClassId = targetClassId,
                createdBy = by,
            ),
        )

    suspend fun update(notice: NoticeEntity, title: String, body: String, date: String, targetClassId: Long?) {
        dao.update(
            notice.copy(
                title = title.trim(),
                body = body.trim(),
                noticeDate = date.trim(),
                targetClassId = targetClassId,
                updatedAt = System.currentTimeMillis(),
            ),
        )
    }

    suspend fun delete(id: Long) {
        dao.softDelete(id)
        ActivityLog.log("notices", "Notice deleted", "notice #$id")
    }
}
