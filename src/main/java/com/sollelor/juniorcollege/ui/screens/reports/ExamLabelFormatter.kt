/*
 * Builds an exam's label by passing the exam, the current class list and the current stream list
 * to examLabel.
 */
package com.sollelor.juniorcollege.ui.screens.reports

import androidx.compose.runtime.State
import com.sollelor.juniorcollege.data.local.entity.ClassEntity
import com.sollelor.juniorcollege.data.local.entity.ExamEntity
import com.sollelor.juniorcollege.data.local.entity.StreamEntity

internal class ExamLabelFormatter(
    private val classes: State<List<ClassEntity>>,
    private val streams: State<List<StreamEntity>>,
) : (ExamEntity) -> String {
    /**
     * Both State values are read on every call rather than when the object is built, so labels
     * reflect list changes made after construction.
     */
    override fun invoke(ex: ExamEntity): String {
        val cls = classes.value
        val stm = streams.value
        return examLabel(ex, cls, stm)
    }
}
