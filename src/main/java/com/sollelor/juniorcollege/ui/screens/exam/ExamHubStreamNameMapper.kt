/*
 * A stateless shared function object returning a stream entity's name, unchanged.
 */
package com.sollelor.juniorcollege.ui.screens.exam

import com.sollelor.juniorcollege.data.local.entity.StreamEntity

object ExamHubStreamNameMapper : (StreamEntity) -> String {
    override fun invoke(it: StreamEntity): String = it.name
}
