/*
 * Looks up the local staff meeting for a sync uid through the repository's staff comms DAO, and it
 * may return null.
 */
package com.sollelor.juniorcollege.data.repository

import com.sollelor.juniorcollege.data.local.entity.StaffMeetingEntity

internal class StaffMeetingFinder(private val repository: SyncRepository) : suspend (String) -> StaffMeetingEntity? {
    override suspend fun invoke(uid: String): StaffMeetingEntity? = repository.staffCommsDao.findMeeting(uid)
}
