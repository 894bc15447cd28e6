/*
 * Forwards the board results step to syncBoardResults with the caller's student id maps unchanged.
 */
package com.sollelor.juniorcollege.data.repository

internal suspend fun SyncRepository.boardResultsSyncStep(studentIdMaps: SyncMaps) = syncBoardResults(studentIdMaps)
