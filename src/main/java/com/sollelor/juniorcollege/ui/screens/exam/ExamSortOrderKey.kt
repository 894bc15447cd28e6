/*
 * Sort key selector that returns an exam's sortOrder value.
 */
package com.sollelor.juniorcollege.ui.screens.exam

import com.sollelor.juniorcollege.data.local.entity.ExamEntity

internal val ExamSortOrderKey: (ExamEntity) -> Comparable<*> = { it.sortOrder }
