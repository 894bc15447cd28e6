/*
 * A stateless shared function object returning a stream entity's id.
 */
package com.sollelor.juniorcollege.ui.screens.exam

import com.sollelor.juniorcollege.data.local.entity.StreamEntity

object ExamHubStreamIdMapper : (StreamEntity) -> Long {
    override fun invoke(it: StreamEntity): Long = it.id
}
