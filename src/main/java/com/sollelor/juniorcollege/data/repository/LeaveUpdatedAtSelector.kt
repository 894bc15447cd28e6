/*
 * Returns a leave request's updatedAt timestamp as a plain selector function over entities.
 */
package com.sollelor.juniorcollege.data.repository

import com.sollelor.juniorcollege.data.local.entity.LeaveRequestEntity

object LeaveUpdatedAtSelector : (LeaveRequestEntity) -> Long {
    override fun invoke(it: LeaveRequestEntity) = it.updatedAt
}
