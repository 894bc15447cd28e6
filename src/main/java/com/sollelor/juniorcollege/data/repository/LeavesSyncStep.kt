/*
 * Runs syncLeaves with maps built here from staffIdRemoteIdMapsForLeaves, not from the caller.
 */
package com.sollelor.juniorcollege.data.repository

internal suspend fun SyncRepository.leavesSyncStep() = syncLeaves(buildMaps { staffIdRemoteIdMapsForLeaves() })
