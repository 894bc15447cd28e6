/*
 * Wraps SyncRepository.staffMessageJson as a function object of type (StaffMessageEntity) ->
 * JSONObject.
 */
package com.sollelor.juniorcollege.data.repository

import com.sollelor.juniorcollege.data.local.entity.StaffMessageEntity
import org.json.JSONObject

internal class StaffMessageJsonMapper(private val repository: SyncRepository) : (StaffMessageEntity) -> JSONObject {
    override fun invoke(it: StaffMessageEntity) = repository.staffMessageJson(it)
}
