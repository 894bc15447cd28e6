/*
 * Returns a delete request's uid, as a plain function that picks a key from each entity.
 */
package com.sollelor.juniorcollege.data.repository

import com.sollelor.juniorcollege.data.local.entity.DeleteRequestEntity

object DeleteRequestUidSelector : (DeleteRequestEntity) -> String {
    override fun invoke(it: DeleteRequestEntity) = it.uid
}
