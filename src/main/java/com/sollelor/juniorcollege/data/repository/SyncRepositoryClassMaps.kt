/*
 * Reads one snapshot of the classes and pairs each local id with its nullable remote id.
 */
package com.sollelor.juniorcollege.data.repository

import kotlinx.coroutines.flow.first

suspend fun SyncRepository.classMaps(): List<Pair<Long, String?>> =
    masterDao.observeClasses().first().map { it.id to it.remoteId }
