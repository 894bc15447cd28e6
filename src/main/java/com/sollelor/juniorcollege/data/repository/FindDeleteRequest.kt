/*
 * Looks up a delete request by uid through deleteRequestDao, giving null if there is none.
 */
package com.sollelor.juniorcollege.data.repository

import com.sollelor.juniorcollege.data.local.entity.DeleteRequestEntity

suspend fun SyncRepository.findDeleteRequest(uid: String): DeleteRequestEntity? =
    deleteRequestDao.find(uid)
