package com.sollelor.juniorcollege.ui.screens.notices

import com.sollelor.juniorcollege.data.local.entity.NoticeEntity

/** One notice with a human-readable target-class label. */
data class NoticeRow(val notice: NoticeEntity, val targetLabel: String)
