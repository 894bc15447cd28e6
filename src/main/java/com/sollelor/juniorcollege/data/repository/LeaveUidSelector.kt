/*
 * Returns a leave request's uid, as a plain function that picks a key from each entity.
 */
package com.sollelor.juniorcollege.data.repository

import com.sollelor.juniorcollege.data.local.entity.LeaveRequestEntity

object LeaveUidSelector : (LeaveRequestEntity) -> String {
    override fun invoke(it: LeaveRequestEntity) = it.uid
}
