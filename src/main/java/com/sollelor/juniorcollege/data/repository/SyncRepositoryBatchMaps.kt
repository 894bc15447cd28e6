/*
 * Reads one snapshot of the batches and pairs each local id with its nullable remote id.
 */
package com.sollelor.juniorcollege.data.repository

import kotlinx.coroutines.flow.first

suspend fun SyncRepository.batchMaps(): List<Pair<Long, String?>> =
    masterDao.observeBatches().first().map { it.id to it.remoteId }
