/*
 * Returns a delete request's updatedAt timestamp as a plain selector function over entities.
 */
package com.sollelor.juniorcollege.data.repository

import com.sollelor.juniorcollege.data.local.entity.DeleteRequestEntity

object DeleteRequestUpdatedAtSelector : (DeleteRequestEntity) -> Long {
    override fun invoke(it: DeleteRequestEntity) = it.updatedAt
}
