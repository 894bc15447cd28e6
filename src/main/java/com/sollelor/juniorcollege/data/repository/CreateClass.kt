/*
 * Saves a new class, built from a name and an optional remote id, through masterDao.
 */
package com.sollelor.juniorcollege.data.repository

import com.sollelor.juniorcollege.data.local.entity.ClassEntity

suspend fun SyncRepository.createClass(
    name: String,
    remoteId: String?,
) {
    masterDao.upsertClass(ClassEntity(name = name, remoteId = remoteId))
}
