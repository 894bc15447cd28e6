/*
 * Function object that picks a staff message's uid as its key.
 */
package com.sollelor.juniorcollege.data.repository

import com.sollelor.juniorcollege.data.local.entity.StaffMessageEntity

internal object StaffMessageUidSelector : (StaffMessageEntity) -> String {
    override fun invoke(it: StaffMessageEntity) = it.uid
}
