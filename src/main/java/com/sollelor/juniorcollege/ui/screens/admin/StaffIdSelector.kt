/*
 * Extracts the nullable id from a staff entity, returning it unchanged.
 */
package com.sollelor.juniorcollege.ui.screens.admin

import com.sollelor.juniorcollege.data.local.entity.StaffEntity

internal object StaffIdSelector : (StaffEntity) -> Long? {
    override fun invoke(it: StaffEntity) = it.id
}
