/*
 * Saves a new section, built from a name and an optional remote id, through masterDao.
 */
package com.sollelor.juniorcollege.data.repository

import com.sollelor.juniorcollege.data.local.entity.SectionEntity

suspend fun SyncRepository.createSection(
    name: String,
    remoteId: String?,
) {
    masterDao.upsertSection(SectionEntity(name = name, remoteId = remoteId))
}
