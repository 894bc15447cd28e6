/*
 * Sort key selector that returns an exam's id as its comparable value.
 */
package com.sollelor.juniorcollege.ui.screens.exam

import com.sollelor.juniorcollege.data.local.entity.ExamEntity

internal val ExamIdKey: (ExamEntity) -> Comparable<*> = { it.id }
